/*
 * Detects hair by the same flow as the body detector, with its own native model. prepareMask from
 * MteBodyDetectorCPU sets a black mask, native detection paints the hair into it, and the mask's
 * pixels are returned as a Bitmap, or null on failure.
 */
package com.renvozo.core.segment;

import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

/**
 * Finds the hair in a photo, as a mask of the photo's size: white on the hair, black elsewhere.
 */
public class MteHairDetector extends MteSegmentNativeBaseClass {

    private long nativeInstance;

    private static native long nativeCreate(String modelPath);

    private static native boolean nativeDetect(long instance, long image, long mask);

    public MteHairDetector(final String modelPath) {
        trySyncRunNativeMethod(() -> nativeInstance = nativeCreate(modelPath));
    }

    public Bitmap detect_nativeBitmap(NativeBitmap image) {
        NativeBitmap mask = NativeBitmap.createBitmap();
        // Native detection is skipped when the image is null, recycled or zero wide.
        boolean found = MteBodyDetectorCPU.prepareMask(image, mask)
                && nativeDetect(nativeInstance, image.nativeInstance(), mask.nativeInstance());
        Bitmap result = found ? mask.getImage() : null;
        mask.recycle();
        return result;
    }
}
