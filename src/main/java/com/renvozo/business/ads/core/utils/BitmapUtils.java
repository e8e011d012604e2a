/*
 * Supplies ready-made bitmaps for ad layouts.
 */
package com.renvozo.business.ads.core.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 广告布局用到的位图。
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * 视频广告的底色：一像素黑色位图，铺满布局。
     */
    public static Bitmap getBackgroundBitmap() {
        // Each call makes a new 1 by 1 black bitmap, which the layout stretches to fill.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }
}
