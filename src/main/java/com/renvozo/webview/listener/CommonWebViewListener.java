/*
 * The events CommonWebView reports to one screen; SimpleCommonWebViewListener gives defaults that
 * claim nothing.
 */
package com.renvozo.webview.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

/**
 * Page events of a {@link CommonWebView}. The onInterrupt/onExecute calls return true when the
 * listener handled the event, so the web view does nothing more with it.
 */
public interface CommonWebViewListener {

    /**
     * CommonWebView ignores this result: a url with an unknown scheme is never loaded either way.
     */
    boolean onExecuteUnKnownScheme(CommonWebView webView, Uri url);

    boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    boolean onInterruptExecuteScript(CommonWebView webView, Uri url);

    /**
     * Asked only after a page has finished without error while extraData is set. Returning true
     * means the listener passes the data itself.
     */
    boolean onInterruptInitJavaScript(CommonWebView webView);

    void onPageError(WebView webView, int errorCode, String description, String failingUrl);

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageSuccess(WebView webView, String url);
}
