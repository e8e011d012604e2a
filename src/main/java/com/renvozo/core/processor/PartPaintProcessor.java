/*
 * Builds a partial-paint mask in native code. It writes into a NativeBitmap from an Android Bitmap
 * overlay, a size, a chosen channel and an invert flag, and returns false when either image is
 * null.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class PartPaintProcessor extends NativeBaseClass {


    /**
     * The channel is sent to native as its ordinal: MT_BLUE 0, MT_GREEN 1, MT_RED 2, MT_ALPHA 3.
     * Reordering these constants changes which channel native receives.
     */
    public static enum MtChannelType {
        MT_BLUE, MT_GREEN, MT_RED, MT_ALPHA
    }

    /**
     * 创造部分上色pMask
     */
    public static boolean createPartPaintMask(NativeBitmap paintMask, Bitmap overlayMask, int wirhSize, MtChannelType channel, boolean invert) {
        if (overlayMask == null || paintMask == null) {
            NDebug.e(NDebug.TAG, "effectcore createPartPaintMask paintMask or overlyMask is null.");
            return false;
        }
        // The overlay goes to native as the Bitmap object, while the paint mask goes as its
        // handle.
        boolean result = nativeCreatePartPaintMask(paintMask.nativeInstance(), overlayMask, wirhSize, channel.ordinal(), invert);
        return result;
    }

    private native static boolean nativeCreatePartPaintMask(long paintMask_ptr, Bitmap overlayMask_ptr, int wirhSize, int channel, boolean invert);
}
