/*
 * A base listener to extend. Every interrupt method returns false and the page events do nothing,
 * so CommonWebView keeps its own behaviour.
 */
package com.renvozo.webview.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

/**
 * A {@link CommonWebViewListener} that handles nothing; subclasses override the events they need.
 */
public class SimpleCommonWebViewListener implements CommonWebViewListener {

    @Override
    public boolean onExecuteUnKnownScheme(CommonWebView webView, Uri url) {
        // CommonWebView ignores this value, so an override matters only for what it does.
        return false;
    }

    @Override
    public boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Returning false lets the download go on to the APK listener when downloads are allowed.
        return false;
    }

    @Override
    public boolean onInterruptExecuteScript(CommonWebView webView, Uri url) {
        // Returning false lets the script reach MTCommandScriptExecutor.
        return false;
    }

    @Override
    public boolean onInterruptInitJavaScript(CommonWebView webView) {
        // Returning false makes CommonWebView inject extraData itself.
        return false;
    }

    @Override
    public void onPageError(WebView webView, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public void onPageSuccess(WebView webView, String url) {
    }
}
