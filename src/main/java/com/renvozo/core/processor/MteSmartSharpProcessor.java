/*
 * Holds one native sharpening instance per object. The constructor creates it through
 * trySyncRunNativeMethod, and it is passed as the first argument of every sharpening call. run
 * accepts an Android Bitmap or a NativeBitmap and returns false for a null image. Otherwise it
 * times the native call and logs the image size and elapsed milliseconds. recycle and finalize
 * both hand this same handle to native routines.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class MteSmartSharpProcessor extends NativeBaseClass {

    /**
     * Holds the value returned by nativeCreate. Both run overloads, recycle and finalize read this
     * field.
     */
    private long nativeInstance;

    public MteSmartSharpProcessor() {
        // The assignment happens inside the Runnable given to trySyncRunNativeMethod from
        // NativeBaseClass, so the field is set from within that Runnable.
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeInstance = nativeCreate();
            }
        });
    }

    public void recycle() {
        nativeRecycle(nativeInstance);
    }


    /**
     * 锐化
     */
    public boolean run(Bitmap bmp, float level, boolean isAddBlackBorder) {
        if (bmp == null) {
            NDebug.e(NDebug.TAG, "ERROR:MteSmartSharpProcessor stretchVerticle,bitmap is null");
            return false;
        }
        long begin = System.currentTimeMillis();
        boolean result = false;
        if (bmp != null)
            result = nativeSmartSharpen_bitmap(nativeInstance, bmp, level, isAddBlackBorder);
        long end = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "MteSmartSharpProcessor smartSharpen(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use"
                + (end - begin) + " ms");
        return result;
    }

    /**
     * 锐化
     */
    public boolean run(NativeBitmap bmp, float level, boolean isAddBlackBorder) {
        if (bmp == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor stretchVerticle,bitmap is null");
            return false;
        }
        long begin = System.currentTimeMillis();
        boolean result = false;
        if (bmp != null)
            result = nativeSmartSharpen(nativeInstance, bmp.nativeInstance(), level, isAddBlackBorder);
        long end = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore smartSharpen(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use"
                + (end - begin) + " ms");
        return result;
    }


    private static native boolean nativeSmartSharpen(long nativeInstance, long img_ptr, float param1, boolean param2);

    private static native boolean nativeSmartSharpen_bitmap(long nativeInstance, Bitmap bitmap, float param1, boolean param2);

    private static native long nativeCreate();

    private static native void nativeRecycle(long nativeInstance);


    private static native void nativeFinalizer(long nativeInstance);

    /**
     * Hands the instance handle to nativeFinalizer before calling super.finalize. The garbage
     * collector decides when this runs.
     */
    @Override
    protected void finalize() throws Throwable {
        nativeFinalizer(nativeInstance);
        super.finalize();
    }

}
