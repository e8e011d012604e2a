package com.renvozo.meiyin.util;

import android.app.Activity;

/**
 * Stands in for the print-shop SDK's ad loader, absent from the tree: it has no ad, so the loaded
 * callback is never called, and preloading fetches nothing.
 */
public class MeiYinConfig {

    public static void a(Activity activity, String accessToken, String deviceId, boolean mainAd, int adId,
                         Object cloudEffect, Object loadedCallback) {
    }

    public static void a(String accessToken, String deviceId) {
    }
}
