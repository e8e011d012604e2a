/*
 * Declares a single method that is given a context, a URL, a cookie string and an
 * MTCommandScriptListener.DownloadCallback.
 */
package com.renvozo.business.ads.meitu.callback.listener;

import android.content.Context;

import com.renvozo.webview.listener.MTCommandScriptListener;

public interface DownloadListener {
    void startDownload(Context context,String  url, String  cookie, MTCommandScriptListener.DownloadCallback callback);

}
