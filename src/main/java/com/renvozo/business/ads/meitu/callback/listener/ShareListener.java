/*
 * Declares a share method that returns a boolean and reports through a ShareCallback, plus init
 * and onActivityResult hooks that take a context.
 */
package com.renvozo.business.ads.meitu.callback.listener;

import android.content.Context;
import android.content.Intent;

import com.renvozo.webview.listener.MTCommandScriptListener;

public interface ShareListener {
    boolean share(Context activity, String title, String content, int position, MTCommandScriptListener.ShareCallback callback);

    void onActivityResult(Context activity, int requestCode, int resultCode, Intent data);

    void init(Context context);
}
