/*
 * Default hooks that do nothing. CommonWebView's inner chrome client calls them with the view, so
 * a screen overrides only the ones it needs.
 */
package com.renvozo.webview.core;

import com.tencent.smtt.sdk.WebView;

/**
 * Progress and title hooks a screen sets on a {@link CommonWebView}.
 */
public class CommonWebChromeClient {

    public void onProgressChanged(WebView webView, int newProgress) {
    }

    public void onReceivedTitle(WebView webView, String title) {
    }

    /**
     * Called when the page enters (true) or leaves (false) full-screen video.
     */
    protected void onWebViewRequestFullScreen(boolean isFullScreen) {
    }
}
