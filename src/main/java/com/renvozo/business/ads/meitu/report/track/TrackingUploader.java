/*
 * Sends one tracking URL as an HTTP GET through HttpManager's default queue, with a null callback
 * so the response is not read here. upload3Log drops empty URLs after a debug log, and
 * uploadTrackingUrl then builds the request, adding a User-Agent header only when a user agent is
 * given.
 */
package com.renvozo.business.ads.meitu.report.track;

import android.text.TextUtils;

import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 监测链接上报
 */
public final class TrackingUploader {
    private static final boolean sDebug = LogUtils.DEBUG;

    /**
     * 上报监测链接
     */
    public static void upload3Log(String mTrackerUrl2, String userAgent) {
        if (sDebug) {
            LogUtils.debug("MtbUploadTrack", "upload3Log");
        }

        // A null or empty URL returns early, so no request is queued.
        if (TextUtils.isEmpty(mTrackerUrl2)) {
            if (sDebug) {
                LogUtils.error("MtbUploadTrack", "upload3Log url is null.");
            }
            return;
        }

        if (sDebug) {
            LogUtils.debug("MtbUploadTrack", "upload3Log url : " + mTrackerUrl2);
        }

        // 通用上报方式
        uploadTrackingUrl(mTrackerUrl2, userAgent);
    }

    /**
     * 通用的上报方法
     */
    private static void uploadTrackingUrl(final String url, String userAgent) {
        if (sDebug) {
            LogUtils.debug("MtbUploadTrack", "uploadTrackingUrl url=" + url);
        }

        // Repeats the empty check for direct callers. Coming from upload3Log it never triggers.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // With no user agent, the request is built without any headers map.
        if (TextUtils.isEmpty(userAgent)) {
            HttpRequest request = new HttpRequest("GET", url);
            HttpManager.getInstance().enqueueDefault(request, null);
        } else {
            Map<String, String> headers = new HashMap<>();
            // The header is sent with the key "User-Agent".
            headers.put("User-Agent", userAgent);
            HttpRequest request = new HttpRequest("GET", url, headers);
            // The null callback means success and failure are not observed by this class.
            HttpManager.getInstance().enqueueDefault(request, null);
        }
    }
}
