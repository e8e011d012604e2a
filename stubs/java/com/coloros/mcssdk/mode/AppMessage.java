package com.coloros.mcssdk.mode;

/**
 * Stands in for the OPPO push SDK's app message (AppMessage): content and rule.
 */
public class AppMessage {
    private String content;
    private String rule;

    public String getContent() {
        return content;
    }

    public String getRule() {
        return rule;
    }
}
