/*
 * The body is the return value, so the calling thread waits for the whole request; the app gets
 * the url, headers and NetworkConfig.
 */
package com.renvozo.business.ads.meitu.callback.listener;

import android.content.Context;

import com.renvozo.webview.mtscript.NetworkConfig;

import java.util.HashMap;

/**
 * Runs a landing page GET request for the app; returns the body.
 */
public interface SyncGetListener {
    String doHttpGet(Context context, String url, HashMap<String, String> headers, NetworkConfig networkConfig);
}
