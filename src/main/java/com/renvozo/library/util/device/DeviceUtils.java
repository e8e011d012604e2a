/*
 * Returns the application's display width in pixels through DensityUtils, read from
 * DisplayMetrics.widthPixels.
 */
package com.renvozo.library.util.device;

import com.renvozo.library.util.display.DensityUtils;

/**
 * Screen width in pixels.
 */
public class DeviceUtils {

    public static int getScreenWidth() {
        return DensityUtils.getScreenWidth();
    }
}
