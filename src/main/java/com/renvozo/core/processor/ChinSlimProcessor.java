/*
 * Applies a native chin-slimming effect to either an Android Bitmap or a NativeBitmap. Each method
 * rejects a null image, passes the InterPoint's native handle (0 when absent) together with cn,
 * and logs the elapsed time with the image size.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class ChinSlimProcessor {
    private static native boolean nativeChinSlim_bitmap(Bitmap bitmap, long interPointInstance,float cn);

    private static native boolean nativeChinSlim(long bitmapInstance, long interPointInstance,float cn);

    public static boolean chinSlim(Bitmap bitmap, InterPoint pointResult, float cn) {
        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore chinSlim bitmap is null.");
            return false;
        }
        long startTime = System.currentTimeMillis();
        // The Bitmap object itself goes to native code. A null pointResult becomes handle 0 rather
        // than an error.
        boolean ret = nativeChinSlim_bitmap(bitmap, pointResult == null ? 0: pointResult.nativeInstance(),cn);
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore chinSlim(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");
        return ret;
    }

    public static boolean chinSlim(NativeBitmap bitmap, InterPoint pointResult, float cn) {
        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore chinSlim bitmap is null.");
            return false;
        }
        long startTime = System.currentTimeMillis();
        // Same flow, using the NativeBitmap's handle instead of the Bitmap.
        boolean ret = nativeChinSlim(bitmap.nativeInstance(), pointResult == null ? 0: pointResult.nativeInstance(),cn);
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore chinSlim(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");
        return ret;
    }
}
