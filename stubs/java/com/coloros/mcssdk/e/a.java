package com.coloros.mcssdk.e;

/**
 * Stands in for the OPPO push SDK's app message (AppMessage): content and rule.
 */
public class a {
    private String content;
    private String rule;

    public String a() {
        return content;
    }

    public String b() {
        return rule;
    }
}
