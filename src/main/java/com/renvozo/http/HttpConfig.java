/*
 * Holds per-request HTTP settings that HttpManager copies into a derived OkHttp client: connect,
 * read and write timeouts in milliseconds, an okhttp3 Dns resolver, and a flag that makes
 * HttpManager install its own TLS trust manager.
 */
package com.renvozo.http;

import okhttp3.Dns;

/**
 * http配置类
 * 用户可在此自定义连接、读取、和写入超时时间，同时可配置代理
 */
@SuppressWarnings("all")
public final class HttpConfig {

    /**
     * 60 * 1000 = 60000 ms, i.e. 60 seconds; these static defaults are not final and are read by
     * the HttpManager constructor, so values changed before the first getInstance call become the
     * shared client's timeouts.
     */
    public static long DEFAULT_CONNECT_TIMEOUT = 60 * 1000;
    public static long DEFAULT_READ_TIMEOUT = 60 * 1000;
    public static long DEFAULT_WRITE_TIMEOUT = 60 * 1000;

    private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private long readTimeout = DEFAULT_READ_TIMEOUT;
    private long writeTimeout = DEFAULT_WRITE_TIMEOUT;
    private boolean trustAll = false;
    /**
     * Null makes HttpManager.buildClient fall back to Dns.SYSTEM.
     */
    private Dns proxy = null;

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setProxy(Dns proxy) {
        this.proxy = proxy;
    }

    public void setTrustAll(boolean trustAll) {
        this.trustAll = trustAll;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public boolean isTrustAll() {
        return trustAll;
    }

    public Dns getProxy() {
        return proxy;
    }
}
