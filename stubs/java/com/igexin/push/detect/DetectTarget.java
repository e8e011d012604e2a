package com.igexin.push.detect;

/**
 * Stands in for the Getui SDK's detection target: a host and port, and the last connect result.
 */
public class DetectTarget {
    private String host;
    private int port;
    private long connectTime;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public void setConnectResult(String url, long connectTime, long at) {
        this.connectTime = connectTime;
    }

    public void markFailed() {
    }
}
