package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;

/**
 * Runs the web layer's own "mtcommand://" scripts. Commands of the app are routed elsewhere
 * (the app's web router) when this returns false.
 */
public class MTCommandScriptExecutor {

    public static boolean isMTCommandScript(String url) {
        // The prefix match is case-sensitive and needs the full "://".
        return url != null && url.startsWith("mtcommand://");
    }

    /**
     * Handles "mtcommand://openwebview?url=...&title=..." with the listener's
     * onOpenWebViewActivity; every other command is left to the caller (returns false).
     */
    public static boolean execute(Activity activity, CommonWebView webView, Uri uri, MTCommandScriptListener listener) {
        // Without a script listener nothing can be done, so every command returns false.
        if (uri == null || listener == null || !isMTCommandScript(uri.toString())) {
            return false;
        }
        if ("openwebview".equalsIgnoreCase(uri.getHost())) {
            String url = uri.getQueryParameter("url");
            if (url == null) {
                return false;
            }
            // With a null activity the web view's context is used, so webView must then not be
            // null. A missing title is passed on as null.
            listener.onOpenWebViewActivity(activity != null ? activity : webView.getContext(),
                    "1".equals(uri.getQueryParameter("hideNavigation")), url, uri.getQueryParameter("title"), new OpenWebViewConfig());
            return true;
        }
        return false;
    }
}
