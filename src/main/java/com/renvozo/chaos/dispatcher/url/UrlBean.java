/*
 * Represents one video link sent by the server, with its host, URL prefix, bitrate map, TTL in
 * seconds and an update time kept as a string of epoch milliseconds. fromJson builds a bean from a
 * JSON object, and UrlDatabase rebuilds beans from stored rows. isOutOfDate tells whether
 * updateTime plus ttl seconds lies before the current clock.
 */
package com.renvozo.chaos.dispatcher.url;

import java.util.HashMap;

import org.json.JSONObject;

import com.renvozo.chaos.utils.DataUtils;

/**
 *服务器下发的原始视频链接
 */
@SuppressWarnings("WeakerAccess")
public class UrlBean {
    private String url;
    private int ttl;
    private String updateTime;
    private String host;

    private String urlPrefix;

    private HashMap<String, String> bitrate;

    private VideoParams params;

    public UrlBean() {
    }

    public UrlBean(String url, int ttl, String host, String updateTime, String urlPrefix, HashMap<String, String> bitrate) {
        this.url = url;
        this.ttl = ttl;
        this.host = host;
        this.updateTime = updateTime;
        this.bitrate = bitrate;
        this.urlPrefix = urlPrefix;
    }


    /**
     * Returns null for a null object; absent keys become empty strings and a zero ttl through
     * optString and optInt.
     */
    public static UrlBean fromJson(JSONObject json) {
        UrlBean bean = new UrlBean();

        if (json == null) {
            return null;
        }

        bean.setUrl(json.optString("url"));
        bean.setTtl(json.optInt("ttl"));
        bean.setHost(json.optString("host"));
        bean.setUrlPrefix(json.optString("url_prefix"));

        JSONObject bitrate = json.optJSONObject("bitrate");
        bean.setBitrate(DataUtils.jsonToMap(bitrate));
        // updateTime is the local parse time, not a server value, so ttl counts from when the link
        // was received; it must stay a decimal string because isOutOfDate parses it.
        bean.setUpdateTime(System.currentTimeMillis() + "");
        return bean;
    }

    public int getTtl() {
        return ttl;
    }

    public void setBitrate(HashMap<String, String> bitrate) {
        this.bitrate = bitrate;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setParams(VideoParams params) {
        this.params = params;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public HashMap<String, String> getBitrate() {
        return bitrate;
    }

    public VideoParams getParams() {
        return params;
    }

    /**
     * 此链接是否过期
     */
    public boolean isOutOfDate() {
        // updateTime must already hold a decimal number, because Long.parseLong throws on null or
        // other text; toString calls this method, so the same holds there.
        long updatetime = Long.parseLong(updateTime);
        // With updateTime 1000000 and ttl 30 the link expires after 1030000; at exactly 1030000 it
        // still counts as fresh.
        if (updatetime + ttl * 1000 < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "url = " + url + " , ttl = " + ttl + "  , updateTime = " + updateTime + " , host = " + host
                + " , outOfDate " + isOutOfDate() + " , prefix " + urlPrefix + " , bitrate " + bitrate;
    }
}
