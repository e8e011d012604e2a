/*
 * Web view that has zoom turned off whichever constructor creates it.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.renvozo.webview.core.CommonWebView;

/**
 * WebView，请统一用AccountSdkWebView
 */
public class AccountSdkWebView extends CommonWebView {

    public AccountSdkWebView(Context context) {
        this(context, null);
        // initSettings already ran inside the two-argument constructor; running it again only
        // turns zoom off a second time.
        initSettings();
    }

    public AccountSdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public AccountSdkWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    private void initSettings() {
        getSettings().setSupportZoom(false);
    }
}
