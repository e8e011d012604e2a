/*
 * Event bundling an activity, a CommonWebView and a text string in private fields. The constructor
 * takes the web view before the text.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

import com.renvozo.webview.core.CommonWebView;

public class WebViewEvent {
    private Activity activity;
    private String text;
    private CommonWebView webView;

    public WebViewEvent(Activity activity, CommonWebView webView, String text) {
        this.activity = activity;
        this.webView = webView;
        this.text = text;
    }

}
