/*
 * getContent always gives null here.
 */
package com.xiaomi.mipush.sdk;

/**
 * Stands in for the Xiaomi push SDK's message (never delivered by the stand-in SDK).
 */
public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
