/*
 * Runs native lip smoothing on either an Android Bitmap or a NativeBitmap, guided by optional
 * FaceData and InterPoint objects. Both overloads log and return false on a null bitmap, turn a
 * null FaceData or InterPoint into handle 0, and log the time the native call took.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class LipSmoothProcessor extends NativeBaseClass {

    private static native boolean nativeLipSmooth(long nativeBitmap, long faceDataInstance, long interPointInstance, float strength);

    /**
     * 唇部平滑
     */
    public static boolean lipSmooth(Bitmap bitmap, FaceData faceDataNative, InterPoint interPointNative, float strength) {
        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore lipSmooth bitmap is null.");
            return false;
        }

        long time1 = System.currentTimeMillis();
        // The Android Bitmap is passed to native code directly rather than as a handle.
        boolean ret = nativeLipSmooth_bitmap(bitmap, faceDataNative == null ? 0 : faceDataNative.nativeInstance(), interPointNative == null ? 0 : interPointNative.nativeInstance(), strength);
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore lipSmooth(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return ret;
    }

    /**
     * 唇部平滑
     */
    public static boolean lipSmooth(NativeBitmap NBitmap, FaceData facedata, InterPoint nativeInterPoint, float strength) {
        if (NBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore lipSmooth bitmap is null.");
            return false;
        }

        long time1 = System.currentTimeMillis();
        // The NativeBitmap goes by its native handle, like the face data and points, which become
        // 0 when absent.
        boolean ret = nativeLipSmooth(NBitmap.nativeInstance(), facedata == null ? 0 : facedata.nativeInstance(), nativeInterPoint == null ? 0 : nativeInterPoint.nativeInstance(), strength);
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore lipSmooth(" + NBitmap.getWidth() + "*" + NBitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return ret;
    }

    private static native boolean nativeLipSmooth_bitmap(Bitmap bitmap, long faceDataInstance, long interPointInstance, float strength);
}
