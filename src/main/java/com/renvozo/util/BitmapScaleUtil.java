/*
 * Scales by one common factor so the result fits the box.
 */
package com.renvozo.util;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to fit inside a box, keeping its aspect ratio.
 */
public class BitmapScaleUtil {

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean filter) {
        // The smaller ratio wins so both sides fit, and small images are enlarged: 400x200 into
        // 100x100 gives scale 0.25 and a 100x50 result.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
