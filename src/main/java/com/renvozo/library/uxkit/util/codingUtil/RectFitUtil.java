/*
 * Computes where a source of one size lands when fitted to a destination size: cover and crop, fit
 * inside, or fit by the long side. The last two share center() to place the scaled size in the
 * middle of the destination.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.graphics.Rect;

/**
 * Fits a source size into a destination size.
 */
public class RectFitUtil {

    /**
     * Scales the source to cover the destination.
     *
     * @param crop   set to the destination-sized window, centred in the scaled source
     * @param target set to the destination rectangle
     * @return the scale applied to the source
     */
    public static float centerCrop(int srcWidth, int srcHeight, int dstWidth, int dstHeight, Rect crop, Rect target) {
        // Example: source 200x100 into 100x100 gives scale max(0.5, 1) = 1, left 50 and top 0, so
        // crop is (50, 0, 150, 100) in scaled-source coordinates.
        float scale = Math.max((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
        int left = Math.round((srcWidth * scale - dstWidth) / 2f);
        int top = Math.round((srcHeight * scale - dstHeight) / 2f);
        crop.set(left, top, left + dstWidth, top + dstHeight);
        target.set(0, 0, dstWidth, dstHeight);
        return scale;
    }

    /**
     * Scales the source to fit inside the destination, centred.
     */
    public static void centerInside(int srcWidth, int srcHeight, int dstWidth, int dstHeight, Rect out) {
        // Example: source 100x50 into 300x100 gives min(3, 2) = 2, a 200x100 rectangle at (50, 0,
        // 250, 100).
        float scale = Math.min((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
        center(srcWidth * scale, srcHeight * scale, dstWidth, dstHeight, out);
    }

    /**
     * Scales the source so its long side equals the destination's short side, centred.
     */
    public static void scaleSquare(int srcWidth, int srcHeight, int dstWidth, int dstHeight, Rect out) {
        // Only the shorter destination side and the longer source side count. Source 100x50 into
        // 300x100 gives 100 / 100 = 1 and a rectangle (100, 25, 200, 75), where centerInside would
        // scale by 2.
        float scale = (float) Math.min(dstWidth, dstHeight) / Math.max(srcWidth, srcHeight);
        center(srcWidth * scale, srcHeight * scale, dstWidth, dstHeight, out);
    }

    private static void center(float width, float height, int dstWidth, int dstHeight, Rect out) {
        // Left and top are rounded before width and height are rounded separately, so odd
        // remainders can leave the rectangle a pixel off centre.
        int left = Math.round((dstWidth - width) / 2f);
        int top = Math.round((dstHeight - height) / 2f);
        out.set(left, top, left + Math.round(width), top + Math.round(height));
    }
}
