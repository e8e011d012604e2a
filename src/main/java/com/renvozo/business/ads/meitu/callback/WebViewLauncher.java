/*
 * Single-method hook receiving the context and url to open.
 */
package com.renvozo.business.ads.meitu.callback;

import android.content.Context;

/**
 * Lets the app open an ad web url its own way; false falls back to the system browser.
 */
public interface WebViewLauncher {
    boolean tryLaunch(Context context, String url);
}
