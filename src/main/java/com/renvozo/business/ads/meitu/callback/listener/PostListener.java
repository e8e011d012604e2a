/*
 * The call blocks until the app returns the body. The app gets the url, header and parameter maps,
 * and the web library's NetworkConfig.
 */
package com.renvozo.business.ads.meitu.callback.listener;

import android.content.Context;

import com.renvozo.webview.mtscript.NetworkConfig;

import java.util.HashMap;

/**
 * Runs a landing page POST request for the app; returns the body.
 */
public interface PostListener {
    String doHttpPost(Context context, String url, HashMap<String, String> headers, HashMap<String, String> params, NetworkConfig networkConfig);
}
