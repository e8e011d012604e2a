/*
 * A plain holder built with the service url and filled through setters before a localizer sends
 * its request; only the url is fixed at construction.
 */
package com.renvozo.countrylocation;

/**
 * Where and how a localizer asks for the country: the service url and the app's identifiers sent
 * with each request.
 */
public class LocationParameter {

    private final String url;
    /**
     * Empty rather than null until set; token, skin and channel stay null until their setters run.
     */
    private String softId = "";
    private String token;
    private String skin;
    private String channel;
    /**
     * Defaults to 0.
     */
    private int testFlag;
    private boolean serverOnly;
    /**
     * Ten seconds in milliseconds; there is no setter, so every request uses this value.
     */
    private int timeout = 10 * 1000;

    public LocationParameter(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getSoftId() {
        return softId;
    }

    public void setSoftId(String softId) {
        this.softId = softId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * 1 marks a request from a test build.
     */
    public int getTestFlag() {
        return testFlag;
    }

    public void setTestFlag(int testFlag) {
        this.testFlag = testFlag;
    }

    /**
     * True when only the server's answer counts (the SIM localizer then skips its local table).
     */
    public boolean isServerOnly() {
        return serverOnly;
    }

    public void setServerOnly(boolean serverOnly) {
        this.serverOnly = serverOnly;
    }

    public int getTimeout() {
        return timeout;
    }
}
