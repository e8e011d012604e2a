/*
 * Three names for one test: all forward to BitmapUtil.isBitmapValid, so a null, recycled or
 * zero-sized bitmap gives false from each.
 */
package com.renvozo.util;

import android.graphics.Bitmap;

/**
 * 位图是否可用，同 {@link BitmapUtil#isBitmapValid(Bitmap)}。
 */
public class BitmapChecker {

    public static boolean isValid(Bitmap bitmap) {
        return BitmapUtil.isBitmapValid(bitmap);
    }

    public static boolean isUsable(Bitmap bitmap) {
        return BitmapUtil.isBitmapValid(bitmap);
    }

    public static boolean isAvailable(Bitmap bitmap) {
        return BitmapUtil.isBitmapValid(bitmap);
    }
}
