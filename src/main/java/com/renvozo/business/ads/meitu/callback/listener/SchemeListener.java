/*
 * Receives the web library's CommonWebView, the scheme as a Uri and a SchemeEventHolder.
 */
package com.renvozo.business.ads.meitu.callback.listener;

import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

/**
 * Lets the app handle an unknown scheme of an ad landing page; true when handled.
 */
public interface SchemeListener {
    boolean handleScheme(CommonWebView view, Uri uri, SchemeEventHolder holder);
}
