/*
 * Copies density and pixel sizes into static DisplayConfig fields, with screenScale also set to
 * density. The values are a snapshot of the current orientation.
 */
package com.renvozo.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.mt.mtxx.config.DisplayConfig;

/**
 * 重新读取屏幕尺寸到 {@link DisplayConfig}。
 */
public class FrameSize {

    public static void update(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DisplayConfig.density = dm.density;
        DisplayConfig.screenScale = dm.density;
        DisplayConfig.screenWidth = dm.widthPixels;
        DisplayConfig.screenHeight = dm.heightPixels;
    }
}
