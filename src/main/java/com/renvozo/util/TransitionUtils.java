/*
 * Reports whether shared-element activity transitions can be used, by checking for API level 21 or
 * higher.
 */
package com.renvozo.util;

import android.os.Build;

/**
 * Shared-element activity transitions exist from Android 5.0.
 */
public class TransitionUtils {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
