/*
 * API-level flags computed once, when the class loads, from the device's SDK version, so callers
 * test a boolean instead of comparing SDK_INT.
 */
package com.renvozo.media.tools.utils.system;

import android.os.Build;

public class SystemUtils {
    public static final boolean SDK_VERSION_JELLY_BEAN_MR2_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean SDK_VERSION_LOLLIPOP_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
}
