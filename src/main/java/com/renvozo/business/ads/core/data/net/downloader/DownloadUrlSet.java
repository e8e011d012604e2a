package com.renvozo.business.ads.core.data.net.downloader;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A process-wide set of URLs, kept as keys of a static ConcurrentHashMap so it can be shared
 * across threads. Null or empty URLs are ignored by add and remove and are never reported as
 * contained.
 */
public final class DownloadUrlSet {
    private static final ConcurrentHashMap<String, Boolean> urls = new ConcurrentHashMap<>();

    public static void addUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        urls.put(url, true);
    }

    public static boolean containsUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return urls.containsKey(url);
    }

    public static void removeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        urls.remove(url);
    }
}
