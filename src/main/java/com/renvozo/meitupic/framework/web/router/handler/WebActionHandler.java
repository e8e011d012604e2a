package com.renvozo.meitupic.framework.web.router.handler;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

/**
 * One step of CommandDispatcher: handles a link or passes it on.
 */
public interface WebActionHandler {
    /**
     * @return true when the link was handled and dispatching ends
     */
    boolean handle(Activity activity, CommonWebView webView, Uri uri);
}
