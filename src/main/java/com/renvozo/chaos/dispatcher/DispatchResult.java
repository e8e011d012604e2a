/*
 * Carries the outcome of one dispatch: the URL and host to request, the chosen position in the
 * selector's list, the timeouts to use, and that entry's video parameters. Dispatcher creates it
 * from the source URL, and UrlSelector.fillResult overwrites these fields once an address is
 * picked.
 */
package com.renvozo.chaos.dispatcher;

import com.renvozo.chaos.dispatcher.url.VideoParams;

public class DispatchResult {
    private String url; // 待请求的url地址
    private String host; // 待请求的ip地址

    /**
     * Stays -1 until a selector fills the result. Dispatcher passes this back to reportError and
     * reportSpeed, which ignore any out-of-range value such as -1.
     */
    private int index; //返回的下标
    /**
     * Zero until fillResult copies in a timeout from the selector.
     */
    private int readTimeout; //读取时间
    private int connectTimeout;//连接时间

    /**
     * Parameters of the chosen entry, null until fillResult sets them.
     */
    private VideoParams urlBean;

    public DispatchResult(String url, String host) {
        this.url = url;
        this.host = host;
        index = -1;
        readTimeout = 0;
        connectTimeout = 0;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public VideoParams getUrlBean() {
        return urlBean;
    }

    public void setUrlBean(VideoParams urlBean) {
        this.urlBean = urlBean;
    }

    @Override
    public String toString() {
        return "index = " + index
                + " , "
                + "url = " + url
                + ", "
                + "host = " + host
                + " , "
                + "readTimeOut = " + readTimeout
                + " , "
                + "connectTimeOut = " + connectTimeout;
    }
}
