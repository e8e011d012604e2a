/*
 * Hook given the image url, text, an int tag and the web library's
 * MTCommandScriptListener.ShareCallback.
 */
package com.renvozo.business.ads.meitu.callback.listener;

import android.content.Context;

import com.renvozo.webview.listener.MTCommandScriptListener;

/**
 * Shares a photo from an ad landing page.
 */
public interface SharePhotoListener {
    void sharePhoto(Context context, String imgUrl, String content, int tag, MTCommandScriptListener.ShareCallback callback);
}
