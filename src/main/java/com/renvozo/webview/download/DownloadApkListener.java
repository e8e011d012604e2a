/*
 * Called only when the view allows APK downloads and no page listener has claimed the download.
 */
package com.renvozo.webview.download;

/**
 * Told when a page starts downloading an APK in a {@link com.renvozo.webview.core.CommonWebView}.
 */
public interface DownloadApkListener {
    void onDownloadStart(String url, String userAgent);
}
