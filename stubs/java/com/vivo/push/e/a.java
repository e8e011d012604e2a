package com.vivo.push.e;

/**
 * Stands in for the vivo push SDK's notification message (UPSNotificationMessage); i() gives its
 * content.
 */
public class a {
    private String skipContent;

    public String i() {
        return skipContent;
    }
}
