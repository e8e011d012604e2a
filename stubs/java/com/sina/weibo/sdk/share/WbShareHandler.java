/* Stand-in for the Weibo SDK (not served by any registry): only the members the sns part calls. No Weibo app is ever found, and an authorization ends as cancelled. */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public WbShareHandler(Activity activity) {
    }

    public void registerApp() {
    }

    /** Nothing is sent: there is no Weibo app to send to. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    /** A result intent that reaches here reports the share as cancelled. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent != null && callback != null) {
            callback.onWbShareCancel();
        }
    }
}
