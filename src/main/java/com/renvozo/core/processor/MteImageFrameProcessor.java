/*
 * Wraps three native frame-drawing routines. Two draw a color frame, one onto an Android Bitmap
 * and one onto a NativeBitmap; the third draws a simple frame with a mode onto a NativeBitmap.
 * Each method logs an error and returns false for a null image or null material path. Otherwise it
 * times the native call in wall-clock milliseconds, logs the image size and elapsed time at info
 * level, and returns the native result. No state is held between calls.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class MteImageFrameProcessor extends NativeBaseClass {

    /**
     * 彩色相框接口
     */
    public static boolean drawColorFrame(Bitmap srcb, String materialPath, int alpha) {
        // Only null is checked here, so an empty path string still reaches the native call.
        if (srcb == null || materialPath == null) {
            NDebug.e(NDebug.TAG, "ERROR: bitmap or material == null");
            return false;
        }

        long beginTime = System.currentTimeMillis();
        // The Bitmap overload hands the Bitmap object itself to a separate native entry instead of
        // a handle.
        boolean result = nativeDrawColorFrameBitmap(srcb, materialPath, alpha);
        long endTime = System.currentTimeMillis();
        // The elapsed figure covers only the native call and has millisecond resolution from
        // currentTimeMillis. Width and height are read after drawing.
        NDebug.i(NDebug.TAG, "effectcore drawColorFrame(" + srcb.getWidth() + "*" + srcb.getHeight() + ") use" +
                (endTime - beginTime) + " ms");
        return result;
    }

    /**
     * 彩色相框接口
     */
    public static boolean drawColorFrame(NativeBitmap srcb, String materialPath, int alpha) {
        if (srcb == null || materialPath == null) {
            NDebug.e(NDebug.TAG, "ERROR: image or material == null");
            return false;
        }

        long beginTime = System.currentTimeMillis();
        boolean result = nativeDrawColorFrame(srcb.nativeInstance(), materialPath, alpha);
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore drawColorFrame(" + srcb.getWidth() + "*" + srcb.getHeight() + ") use" +
                (endTime - beginTime) + " ms");
        return result;
    }

    /**
     * 简单相框接口
     */
    public static boolean drawSimpleFrame(NativeBitmap srcb, String materialPath, int mode, int alpha) {
        if (srcb == null || materialPath == null) {
            NDebug.e(NDebug.TAG, "ERROR: image or material == null");
            return false;
        }

        long beginTime = System.currentTimeMillis();
        // mode and alpha pass to native unvalidated, and no range is enforced on either here.
        boolean result = nativeDrawSimpleFrame(srcb.nativeInstance(), materialPath, mode, alpha);
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore drawSimpleFrame(" + srcb.getWidth() + "*" + srcb.getHeight() + ") use" +
                (endTime - beginTime) + " ms");
        return result;
    }


    private native static boolean nativeDrawColorFrame(long imgptr, String materialPath, int alpha);

    private native static boolean nativeDrawColorFrameBitmap(Bitmap srcb, String materialPath, int alpha);

    private native static boolean nativeDrawSimpleFrame(long imgptr, String materialPath, int mode, int alpha);
}
