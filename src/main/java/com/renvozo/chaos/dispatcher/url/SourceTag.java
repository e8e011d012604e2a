/*
 * Wraps the single string tag that records where a link came from.
 */
package com.renvozo.chaos.dispatcher.url;

/**
 * 负责标记一条链接的来源
 */
public class SourceTag {

    private String tag;

    public SourceTag(String tag) {
        setTag(tag);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
