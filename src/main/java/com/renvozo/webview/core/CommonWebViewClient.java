/*
 * Hooks with no-op defaults. CommonWebView asks shouldOverrideUrlLoading before its own scheme
 * handling, and calls onPageFinished before it reports success.
 */
package com.renvozo.webview.core;

import com.tencent.smtt.sdk.WebView;

/**
 * Page navigation hooks a screen sets on a {@link CommonWebView}.
 */
public class CommonWebViewClient {

    public void onPageFinished(WebView view, String url) {
    }

    /**
     * Returns true when the url was handled here and must not be loaded.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
