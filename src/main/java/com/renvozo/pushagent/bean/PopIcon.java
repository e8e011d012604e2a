/*
 * Plain data holder; checking minAppVersion and choosing between scheme and jumpUrl is up to
 * callers.
 */
package com.renvozo.pushagent.bean;

/**
 * An entrance icon shown in a module: opens scheme in packageName (at least minAppVersion), or
 * jumpUrl to get that app.
 */
public class PopIcon {
    public int id;
    public int module;
    public String iconUrl;
    public String iconDisplayName;
    public String packageName;
    public int minAppVersion;
    public String scheme;
    public String jumpUrl;
}
