package com.coloros.mcssdk.mode;

/**
 * Stands in for the OPPO push SDK's command message (CommandMessage): command, content, type,
 * response code and params.
 */
public class CommandMessage {
    private int command;
    private String content;
    private int type;
    private int responseCode;
    private String params;

    public int getCommand() {
        return command;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getParams() {
        return params;
    }
}
