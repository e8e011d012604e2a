/*
 * Gson fills the fields from the push JSON by matching names, and missing fields stay null. Being
 * Serializable lets it travel as an Intent extra.
 */
package com.renvozo.pushkit.sdk.info;

import java.io.Serializable;

/**
 * One push as the payload's JSON gives it: uri is the scheme the app opens, extra a JSON object of
 * parameters added to it.
 */
public class PushInfo implements Serializable {
    public String id;
    public String title;
    public String desc;
    public String uri;
    public String url;
    public String extra;
    public String taskType;
}
