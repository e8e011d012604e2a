package com.coloros.mcssdk.e;

/**
 * Stands in for the OPPO push SDK's command message (CommandMessage): command, content, type,
 * response code and params.
 */
public class b {
    private int command;
    private String content;
    private int type;
    private int responseCode;
    private String params;

    public int a() {
        return command;
    }

    public String b() {
        return content;
    }

    public int c() {
        return type;
    }

    public int d() {
        return responseCode;
    }

    public String e() {
        return params;
    }
}
