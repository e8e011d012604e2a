/*
 * Static checks comparing the running device's SDK level with fixed Android release codes, each
 * true for that release or any later one.
 */
package com.renvozo.business.ads.core.utils;

import android.os.Build;

/**
 * Adapter for Android SDK Versions
 *
 */
public final class AndroidVersion {

    public static boolean isAtLeastHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isAtLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isAtLeastJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isAtLeastKitKat() {
        // CollectionUtils.newMap uses this to choose ArrayMap over HashMap.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
