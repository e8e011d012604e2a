/*
 * Declares image sharing through shareImage, which receives an image URL, title, description,
 * target URL and a ShareCallback, plus init, onActivityResult and onDestroy hooks that pass
 * context and activity results to the implementation.
 */
package com.renvozo.business.ads.meitu.callback.listener;

import android.content.Context;
import android.content.Intent;

import com.renvozo.webview.listener.MTCommandScriptListener;

public interface ShareImageListener {
    void shareImage(Context context, String imageUrl, String title, String desc, String targetUrl, MTCommandScriptListener.ShareCallback callback);


    void onActivityResult(Context activity, int requestCode, int resultCode, Intent data);

    void init(Context context);

    /**
     * Called when the screen that shared is destroyed.
     */
    void onDestroy(Context activity);
}
