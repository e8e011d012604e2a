/*
 * One static Bitmap slot that any code in the process can read or replace.
 */
package com.renvozo.meitupic.bitmaps;

import android.graphics.Bitmap;

/**
 * Bitmap持有类
 */
public class BitmapHolder {
    public static Bitmap bitmap;
}
