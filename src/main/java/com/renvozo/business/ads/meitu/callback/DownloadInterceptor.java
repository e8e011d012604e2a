/*
 * Single-method hook receiving the context and url of a download.
 */
package com.renvozo.business.ads.meitu.callback;

import android.content.Context;

/**
 * Lets the app take over a download started from an ad landing page.
 */
public interface DownloadInterceptor {
    void interceptDownload(Context context, String url);
}
