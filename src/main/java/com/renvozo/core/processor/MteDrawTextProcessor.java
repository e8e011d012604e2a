/*
 * Composites a text bitmap onto a picture through Canvas transforms. The NativeBitmap overload
 * takes the picture's pixels as a Bitmap, draws on them with the Bitmap overload and writes them
 * back only when drawing succeeded.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.renvozo.core.types.NativeBitmap;

/**
 * Draws text and watermark images onto pictures.
 */
public class MteDrawTextProcessor {

    /**
     * Draws the text image onto the picture centred at (centerX, centerY), scaled and turned
     * clockwise by rotation degrees, blending by the text image's alpha.
     */
    public static boolean drawTextWithMultiply(Bitmap picture, Bitmap text, float centerX, float centerY,
                                               float scale, float rotation) {
        // A Canvas can only wrap a mutable bitmap, so an immutable picture is refused here instead
        // of throwing.
        if (picture == null || picture.isRecycled() || !picture.isMutable() || text == null || text.isRecycled()) {
            return false;
        }
        Canvas canvas = new Canvas(picture);
        // Canvas transforms apply to drawing in reverse order: the text is scaled, then turned,
        // then moved to the centre point.
        canvas.translate(centerX, centerY);
        canvas.rotate(rotation);
        canvas.scale(scale, scale);
        // Offsetting by half the text's size puts its centre at the origin, so scaling and
        // rotation pivot on that centre.
        canvas.drawBitmap(text, -text.getWidth() / 2f, -text.getHeight() / 2f, new Paint(Paint.FILTER_BITMAP_FLAG));
        return true;
    }

    public static boolean drawTextWithMultiply(NativeBitmap picture, Bitmap text, float centerX, float centerY,
                                               float scale, float rotation) {
        if (picture == null) {
            return false;
        }
        Bitmap pixels = picture.getImage();
        boolean drawn = drawTextWithMultiply(pixels, text, centerX, centerY, scale, rotation);
        if (drawn) {
            picture.setImage(pixels);
        }
        // The working bitmap is recycled whether or not the draw happened.
        if (pixels != null) {
            pixels.recycle();
        }
        return drawn;
    }
}
