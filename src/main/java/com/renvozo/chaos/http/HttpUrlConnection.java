/*
 * Adapts java.net.HttpURLConnection to HttpConnection. setUrl opens the underlying connection, and
 * until that succeeds every setter does nothing, getResponseCode returns 0 and the getters return
 * null. Address lookup is not tracked, so getInetAddresses always returns null.
 */
package com.renvozo.chaos.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;

/**
 * HttpUrlConnection的封装
 */
public class HttpUrlConnection extends HttpConnection {

    private HttpURLConnection connection;

    @Override
    public int getResponseCode() throws IOException {
        return connection != null ? connection.getResponseCode() : 0;
    }

    @Override
    public void setConnectTimeout(int time) {
        if (connection != null) {
            connection.setConnectTimeout(time);
        }
    }

    @Override
    public void setUrl(String url) {
        // A malformed URL or a failed open is an IOException and is logged here; the field then
        // keeps its earlier value, which is null on a fresh instance.
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setHeader(String key, String value) {
        if (connection != null) {
            connection.setRequestProperty(key, value);
        }
    }

    @Override
    public String getContentType() {
        return connection != null ? connection.getContentType() : null;
    }

    @Override
    public String getHeader(String key) {
        return connection != null ? connection.getHeaderField(key) : null;
    }

    @Override
    public void setReadTimeout(int time) {
        if (connection != null) {
            connection.setReadTimeout(time);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection != null ? connection.getInputStream() : null;
    }

    @Override
    public List<InetAddress> getInetAddresses() {
        return null;
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
