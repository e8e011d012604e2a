/*
 * Wraps a native body detector whose handle is created at construction. Detection first resets the
 * mask to a black bitmap of the image's size, then lets native code paint the body into it.
 * prepareMask is shared with MteHairDetector.
 */
package com.renvozo.core.segment;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvozo.core.types.NativeBitmap;

/**
 * Finds the body of the person in a photo, as a mask of the photo's size: white on the body,
 * black elsewhere.
 */
public class MteBodyDetectorCPU extends MteSegmentNativeBaseClass {

    private long nativeInstance;

    private static native long nativeCreate(String modelPath);

    private static native boolean nativeDetect(long instance, long image, long mask);

    public MteBodyDetectorCPU(final String modelPath) {
        trySyncRunNativeMethod(() -> nativeInstance = nativeCreate(modelPath));
    }

    /** Fills mask with the body found in image; false when image is not valid. */
    public boolean detect_nativeBitmap(NativeBitmap image, NativeBitmap mask) {
        // Short-circuit: native detection runs only when the mask was prepared.
        return prepareMask(image, mask) && nativeDetect(nativeInstance, image.nativeInstance(), mask.nativeInstance());
    }

    public Bitmap detect_nativeBitmap(NativeBitmap image) {
        NativeBitmap mask = NativeBitmap.createBitmap();
        // The mask is temporary, so its pixels are taken as a Bitmap before it is recycled; null
        // means detection failed.
        Bitmap result = detect_nativeBitmap(image, mask) ? mask.getImage() : null;
        mask.recycle();
        return result;
    }

    /** Starts the mask black at the image's size, for the detector to paint what it finds. */
    static boolean prepareMask(NativeBitmap image, NativeBitmap mask) {
        if (image == null || image.isRecycled() || image.getWidth() == 0 || mask == null) {
            return false;
        }
        Bitmap black = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        mask.setImage(black);
        // The black bitmap only supplies the mask's starting pixels and is recycled once it has
        // been handed over.
        black.recycle();
        return true;
    }
}
