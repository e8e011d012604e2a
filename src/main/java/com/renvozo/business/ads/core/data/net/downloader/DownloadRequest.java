/*
 * An HTTP request that carries a preload flag, an optional listener and a second URL field. It
 * forwards errors and completion to the listener until clearListener drops it.
 */
package com.renvozo.business.ads.core.data.net.downloader;

import android.support.annotation.NonNull;

import com.renvozo.http.HttpRequest;

final class DownloadRequest extends HttpRequest implements Comparable<Object> {
    private final boolean preload;
    private DownloadListener listener;
    private String url2;
    DownloadRequest(boolean preload, DownloadListener listener) {
        super();
        this.preload = preload;
        this.listener = listener;
    }

    /**
     * Does nothing once the listener is null, so calling it after clearListener is harmless.
     */
    void deliverError(int statusCode, CharSequence message) {
        if (listener != null) {
            listener.onError3(statusCode, message);
        }
    }
    public void   setUrl2(String url2) {
        this.url2 = url2;
    }

    boolean isPreload() {
        return preload;
    }
    void clearListener() {
        listener = null;
    }

    void notifyFinished() {
        if (listener != null) {
            // The size argument is always 0 here.
            listener.onFinished(this.getUrl(),0);
        }
    }

    @Override
    public int compareTo(@NonNull Object another) {
        if (another instanceof DownloadRequest) {
            DownloadRequest another1 = (DownloadRequest) another;
            if ((preload && another1.preload) || (!preload && !another1.preload)) {
                return 0;
            }
            if (preload) {
                return -1;
            } else {
                return 1;
            }
        }
        return 0;
    }

    DownloadListener getListener() {
        return listener;
    }
    public String getUrl2(){
        return url2;
    }
}
