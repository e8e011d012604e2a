/*
 * Declares a single method that is given a context, a page id and a LoadParamsHolder, and returns
 * nothing.
 */
package com.renvozo.business.ads.meitu.callback.listener;

import android.content.Context;

public interface LoadListener {
    void loadAd(Context context,  String pageId, LoadParamsHolder holder);
}
