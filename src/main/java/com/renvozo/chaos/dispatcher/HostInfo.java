/*
 * Holds the alternative host a UrlResolver returns.
 */
package com.renvozo.chaos.dispatcher;

public class HostInfo {

    private String host;

    public String getHost() {
        return host;
    }
}
