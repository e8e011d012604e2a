package com.igexin.sdk.message;

/**
 * Stands in for the Getui SDK's command result message (never delivered by the stand-in SDK).
 */
public class GTCmdMessage {
    private int action;

    public int getAction() {
        return action;
    }
}
