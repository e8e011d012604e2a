/*
 * Same argument shape as LoadListener, a context, page id and LoadParamsHolder, under the method
 * name preloadAd.
 */
package com.renvozo.business.ads.meitu.callback.listener;

import android.content.Context;

public interface PreloadListener {
    void preloadAd(Context context, String pageId, LoadParamsHolder holder);
}
