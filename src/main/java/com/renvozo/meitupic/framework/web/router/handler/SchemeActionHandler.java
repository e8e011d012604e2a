/*
 * Hands a link to the system as an ACTION_VIEW intent, unless it is a web or file link or a scheme
 * CommandDispatcher accepts; returning false lets the next handler in the dispatch try it.
 */
package com.renvozo.meitupic.framework.web.router.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.meitupic.framework.web.router.CommandDispatcher;
import com.renvozo.webview.core.CommonWebView;

/**
 * Opens links of other apps' schemes (market://, tel:, ...) in the app that handles them. Web
 * links and the schemes the app itself handles are passed on.
 */
public class SchemeActionHandler implements WebActionHandler {

    @Override
    public boolean handle(Activity activity, CommonWebView webView, Uri uri) {
        String scheme = uri.getScheme();
        // startsWith("http") matches https too; a null activity or a link without a scheme is also
        // passed on.
        if (activity == null || scheme == null || scheme.startsWith("http") || scheme.equals("file")
                || CommandDispatcher.isSupportedScheme(uri.toString())) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            // No app on the device handles the scheme, so the link is passed on instead of
            // failing.
            return false;
        }
    }
}
