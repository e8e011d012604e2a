/*
 * Bitmap resizing helpers: createBitmapWithConfig draws a source into a new bitmap of an exact
 * size, and scaleBitmap works out a size that fits while keeping the aspect ratio, then delegates
 * to it. Both retry with a smaller pixel format on OutOfMemoryError.
 */
package com.renvozo.cpeffect.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapUtil {
    public static Bitmap createBitmapWithConfig(Bitmap src, int width, int height, Bitmap.Config config) {
        Paint paint = new Paint(3);
        Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
        // Sizes of zero or less are raised to 1 pixel so createBitmap receives a valid size.
        Rect dstRect = new Rect(0, 0, width > 0 ? width : 1, height > 0 ? height : 1);
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap bmp;
        try {
            bmp = Bitmap.createBitmap(dstRect.width(), dstRect.height(), config);
        } catch (OutOfMemoryError e) {
            // Retries at 16 bits per pixel when the 32-bit allocation fails; a second failure
            // propagates.
            bmp = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_4444);
            e.printStackTrace();
        }
        new Canvas(bmp).drawBitmap(src, srcRect, dstRect, paint);
        return bmp;
    }

    // Scales to fit within the given size, keeping the aspect ratio
    public static Bitmap scaleBitmap(Bitmap src, int newWidth, int newHeight, boolean recycle) {
        if (src == null) {
            return null;
        }
        Bitmap result;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        int w = src.getWidth();
        int h = src.getHeight();
        float sy;
        // Compares aspect ratios by cross-multiplying: a 400x200 source fitted into 300x300 is the
        // wider one, so its height becomes 200*300/400 = 150.
        if (w * newHeight > h * newWidth) {
            newHeight = (h * newWidth) / w;
            sy = ((float) newWidth) / ((float) w);
        } else {
            newWidth = (w * newHeight) / h;
            sy = ((float) newHeight) / ((float) h);
        }
        new Matrix().preScale(sy, sy);
        if (w == newWidth && h == newHeight) {
            // A request for the same size returns a mutable ARGB_8888 copy, so the result is never
            // src itself.
            result = src.copy(config, true);
        } else {
            try {
                result = createBitmapWithConfig(src, newWidth, newHeight, config);
            } catch (OutOfMemoryError e) {
                result = createBitmapWithConfig(src, newWidth, newHeight, Bitmap.Config.RGB_565);
                e.printStackTrace();
            }
        }
        // src is recycled only when asked, after the result no longer depends on it.
        if (recycle && !src.isRecycled()) {
            src.recycle();
        }
        return result;
    }
}
