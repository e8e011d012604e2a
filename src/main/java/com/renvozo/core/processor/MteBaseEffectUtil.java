/*
 * Averages the colour channels over one face's rectangle, with the face data scaled to the image's
 * size, and derives luma from those averages.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * Measures taken from the faces of an image.
 */
public class MteBaseEffectUtil {

    /**
     * The mean red, green, blue and luma (0 to 255) inside the rectangle of one face; all -1 when
     * there is no such face.
     */
    public static float[] avgFaceBright(NativeBitmap image, FaceData faceData, int faceIndex) {
        float[] result = {-1, -1, -1, -1};
        if (image == null || faceData == null || faceIndex < 0 || faceIndex >= faceData.getFaceCount()) {
            return result;
        }
        Rect rect = faceData.getFaceRect(faceIndex, image.getWidth(), image.getHeight());
        // intersect clips the rectangle to the image in place and returns false when they do not
        // overlap, so the loop below never reads outside the bitmap.
        if (rect == null || !rect.intersect(0, 0, image.getWidth(), image.getHeight()) || rect.isEmpty()) {
            return result;
        }
        Bitmap pixels = image.getImage();
        // Reading one row at a time keeps the buffer to the width of the face.
        int[] row = new int[rect.width()];
        long red = 0;
        long green = 0;
        long blue = 0;
        for (int y = rect.top; y < rect.bottom; y++) {
            pixels.getPixels(row, 0, rect.width(), rect.left, y, rect.width(), 1);
            for (int color : row) {
                // Pixels are ARGB ints; the shifts pick out red, green and blue and ignore alpha.
                red += (color >> 16) & 0xff;
                green += (color >> 8) & 0xff;
                blue += color & 0xff;
            }
        }
        pixels.recycle();
        // The product is taken in float, so large faces cannot overflow int; a 100 by 50 face
        // divides each sum by 5000.
        float count = (float) rect.width() * rect.height();
        result[0] = red / count;
        result[1] = green / count;
        result[2] = blue / count;
        // Rec. 601 luma weights applied to the channel means.
        result[3] = 0.299f * result[0] + 0.587f * result[1] + 0.114f * result[2];
        return result;
    }
}
