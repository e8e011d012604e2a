/*
 * There are no setters, so every getter gives null or 0.
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Stands in for the Xiaomi push SDK's command result (never delivered by the stand-in SDK).
 */
public class MiPushCommandMessage {
    private String command;
    private List<String> commandArguments;
    private long resultCode;
    private String reason;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }
}
