/*
 * Holds one tip as three read-only values with no setters, so until they are filled in from
 * outside, modularId is 0 and content and extra are null.
 */
package com.renvozo.tips.entity;

/**
 * A tip pushed to a module (modular id), with its text and the module's extra (for the cloud
 * filter, the joint id of the effect it points at).
 */
public class MTTipsBean {
    private long modularId;
    private String content;
    private String extra;

    public long getModularId() {
        return modularId;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }
}
