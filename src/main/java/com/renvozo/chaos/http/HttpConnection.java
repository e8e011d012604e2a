/*
 * Abstract HTTP request that callers drive in order: set the URL, then timeouts and headers, then
 * read the response code, headers and body stream, and finally disconnect. HttpUrlConnection and
 * OkHttpConnection both ignore headers set before the URL.
 */
package com.renvozo.chaos.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

/**
 * HttpConnect抽象类，提供通过url获取其对应的ip地址
 */
public abstract class HttpConnection {

    abstract public int getResponseCode() throws IOException;

    abstract public void setConnectTimeout(int time);

    abstract public void setUrl(String url);

    abstract public void setHeader(String key, String value);

    /**
     * Entries with a null key are skipped; null values are passed to setHeader as they are.
     */
    public void setHeaders(Map<String, String> header) {
        for (Map.Entry<String, String> entry : header.entrySet()) {
            String key = entry.getKey();
            if (key != null) {
                setHeader(key, entry.getValue());
            }
        }
    }

    abstract public String getContentType();

    abstract public String getHeader(String key);

    abstract public void setReadTimeout(int time);

    abstract public InputStream getInputStream() throws IOException;

    abstract public List<InetAddress> getInetAddresses();

    abstract public void disconnect();
}
