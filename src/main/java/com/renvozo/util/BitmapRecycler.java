/*
 * Same as BitmapUtil.recycle: null or recycled input is a no-op.
 */
package com.renvozo.util;

import android.graphics.Bitmap;

/**
 * 回收位图，同 {@link BitmapUtil#recycle(Bitmap)}。
 */
public class BitmapRecycler {

    public static void recycle(Bitmap bitmap) {
        BitmapUtil.recycle(bitmap);
    }
}
