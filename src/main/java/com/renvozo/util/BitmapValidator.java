/*
 * Forwards to BitmapUtil.isBitmapValid; null, recycled or zero-sized bitmaps give false.
 */
package com.renvozo.util;

import android.graphics.Bitmap;

/**
 * 位图是否可用，同 {@link BitmapUtil#isBitmapValid(Bitmap)}。
 */
public class BitmapValidator {

    public static boolean isValid(Bitmap bitmap) {
        return BitmapUtil.isBitmapValid(bitmap);
    }
}
