/*
 * Handles the back command from the page. With an activity present it tells the registered
 * listener to reset and reports the command handled; without one it returns false and does
 * nothing.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

public class AccountSdkJsBackContinue extends BaseJsHandler {
    public static class Model implements UnProguard {

    }

    @Override
    public void onPrepare(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        if (null == activity) {
            return false;
        }

        JsHandlerListener listener = getListener();
        if (null != listener) {
            listener.onReset();
        }

        return true;
    }

    @Override
    public void onComplete(Uri uri) {
    }
}
