/*
 * No setter exists, so getSkipContent always gives null.
 */
package com.vivo.push.model;

/**
 * Stands in for the vivo push SDK's notification message (UPSNotificationMessage);
 * getSkipContent() gives its content.
 */
public class UPSNotificationMessage {
    private String skipContent;

    public String getSkipContent() {
        return skipContent;
    }
}
