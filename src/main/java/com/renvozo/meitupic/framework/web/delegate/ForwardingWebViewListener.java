/*
 * Passes web view page events and interception queries on to one replaceable listener, so the real
 * listener can change after this object is registered. Each boolean query returns false when no
 * listener is set, and page events are then dropped.
 */
package com.renvozo.meitupic.framework.web.delegate;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.tencent.smtt.sdk.WebView;

/**
 * 转发接口到真正的实现类
 */
public class ForwardingWebViewListener implements CommonWebViewListener {

    /**
     * Target of every forwarded call; null disables forwarding, and subclasses may use it
     * directly.
     */
    protected CommonWebViewListener listener;

    public void setListener(CommonWebViewListener listener) {
        // Registering this object as its own target is skipped because each callback would then
        // call itself endlessly.
        if (listener == this) {
            return;
        }

        this.listener = listener;
    }

    @Override
    public boolean onExecuteUnKnownScheme(CommonWebView webView, Uri url) {
        if (listener != null) {
            // False here, as in the other boolean queries, means the event was not intercepted, so
            // with no listener the handling is left to the caller.
            return listener.onExecuteUnKnownScheme(webView, url);
        }
        return false;
    }

    @Override
    public boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (listener != null) {
            return listener.onInterruptDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
        return false;
    }

    @Override
    public boolean onInterruptExecuteScript(CommonWebView webView, Uri url) {
        if (listener != null) {
            return listener.onInterruptExecuteScript(webView, url);
        }
        return false;
    }

    @Override
    public boolean onInterruptInitJavaScript(CommonWebView webView) {
        if (listener != null) {
            return listener.onInterruptInitJavaScript(webView);
        }
        return false;
    }

    @Override
    public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
        if (listener != null) {
            listener.onPageError(webView, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (listener != null) {
            listener.onPageStarted(webView, url, favicon);
        }
    }

    @Override
    public void onPageSuccess(WebView webView, String url) {
        if (listener != null) {
            listener.onPageSuccess(webView, url);
        }
    }
}
