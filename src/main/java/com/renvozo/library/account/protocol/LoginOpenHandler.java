/*
 * Answers a page's request to open login by posting an ActivityWrapper with the activity on the
 * default EventBus. It always returns true, and the activity is not checked for null.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.event.ActivityWrapper;
import com.renvozo.webview.core.CommonWebView;

import org.greenrobot.eventbus.EventBus;

public class LoginOpenHandler extends BaseJsHandler {
    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, final Activity activity, CommonWebView webView) {

        EventBus.getDefault().post(new ActivityWrapper(activity));

        return true;
    }

    @Override
    public void onComplete(Uri uri) {

    }
}
