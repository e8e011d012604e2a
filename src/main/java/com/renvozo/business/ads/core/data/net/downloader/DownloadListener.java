/*
 * Receives download start, finish (URL and size) and error events.
 */
package com.renvozo.business.ads.core.data.net.downloader;

public interface DownloadListener {
    void onStart();

    void onFinished(String url, int size);

    void onError3(int errorCode, CharSequence errorMessage);
}
