/*
 * Static bitmap helpers. isAvailable and isValid repeat isBitmapValid, createBitmap passes
 * straight through, and recycle frees a bitmap at most once.
 */
package com.renvozo.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 位图的有效性判断、裁剪与回收。
 */
public class BitmapUtil {

    /** 非空、未回收且宽高大于 0 */
    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static boolean isAvailable(Bitmap bitmap) {
        return isBitmapValid(bitmap);
    }

    public static boolean isValid(Bitmap bitmap) {
        return isBitmapValid(bitmap);
    }

    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height) {
        return Bitmap.createBitmap(source, x, y, width, height);
    }

    /**
     * 从 (x, y) 起取到右下角，旋转 degrees 度，并缩小到长边不超过 maxSide。
     */
    public static Bitmap cropBitmap(Bitmap source, int x, int y, int degrees, int maxSide) {
        int width = source.getWidth() - x;
        int height = source.getHeight() - y;
        // The scale only ever shrinks: a 4000x3000 region with maxSide 1000 gives 0.25 and
        // 1000x750. x must be below the width and y below the height, or the region is empty.
        float scale = Math.min(1f, (float) maxSide / Math.max(width, height));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Rotation comes after scaling, so a 90 degree turn of that 1000x750 result yields
        // 750x1000.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, x, y, width, height, matrix, true);
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
