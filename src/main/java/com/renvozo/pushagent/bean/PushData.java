/*
 * Plain data holder with public fields and no checks; button is null until set, and nothing here
 * limits its size.
 */
package com.renvozo.pushagent.bean;

import java.util.List;

/**
 * A pushed dialog: its text, up to two button labels, and the url opened by the first button in
 * the way openType says (for openType 3 the app appName at least minAppVersion).
 */
public class PushData {
    public int id;
    public String title;
    public String content;
    public List<String> button;
    public String url;
    public int openType;
    public String appName;
    public int minAppVersion;
}
