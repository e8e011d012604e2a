/*
 * Process-wide static settings for uploads and HTTP calls: a signing secret, timeouts, retry count
 * and a debug flag. BeautifyConfig's constructor writes them through package-private setters, and
 * request code reads them.
 */
package com.renvozo.library.cloudbeautify;

import android.text.TextUtils;

import com.renvozo.http.HttpConfig;
import com.renvozo.library.cloudbeautify.log.UrlConfig;
import com.renvozo.mtuploader.GlobalConfig;
import com.renvozo.mtuploader.bean.MtUploadRequestTokenBean;

public final class UploadSettings {

    private static boolean debug = false;

    private static String secretKey = "";

    private static long connectTimeout = 5 * 1000;

    private static long readTimeout = 8 * 1000;

    private static int retryCount = 1;

    public static boolean isDebug() {
        return debug;
    }

    static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static String getSecretKey() {
        // Null and empty both come back as the empty string, so signing never receives null.
        return TextUtils.isEmpty(secretKey) ? "" : secretKey;
    }

    static void setSecretKey(String secretKey) {
        UploadSettings.secretKey = secretKey;
    }

    static void setConnectTimeout(long timeout) {
        UploadSettings.connectTimeout = timeout;
    }

    static void setReadTimeout(long timeout) {
        UploadSettings.readTimeout = timeout;
    }

    static void setRetryCount(int retryCount) {
        // Zero or negative counts are ignored, and the previous value, 1 by default, stays.
        if (retryCount > 0) {
            UploadSettings.retryCount = retryCount;
        }
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static MtUploadRequestTokenBean buildTokenBean() {
        MtUploadRequestTokenBean tokenBean = new MtUploadRequestTokenBean();
        tokenBean.setRequestServer(UrlConfig.getStrategyUrl());
        return tokenBean;
    }

    public static GlobalConfig buildGlobalConfig() {
        GlobalConfig.Builder build = new GlobalConfig.Builder();
        // Uploader settings are fixed here and don't follow the configurable timeouts: chunks of
        // 512 KiB up to 900 KiB, 5 retries, 10 threads.
        build.setConnectTimeout(5 * 1000L).setReadTimeout(10 * 1000L).setWriteTimeout(10 * 1000L)
                .setChunkSize(512 * 1024).setMaxChunkSize(900 * 1024).setRetryCount(5).setThreadCount(10);
        return build.build();
    }

    public static HttpConfig buildTimeoutConfig() {
        HttpConfig config = new HttpConfig();
        config.setConnectTimeout(connectTimeout);
        config.setReadTimeout(readTimeout);
        // The write timeout reuses the read timeout, 8000 ms by default.
        config.setWriteTimeout(readTimeout);
        return config;
    }

}
