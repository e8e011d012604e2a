/*
 * Keeps one native blending instance, created in the constructor, and blends a source NativeBitmap
 * into a destination in two ways. One blends along a line given by two points, an angle and
 * ratios; the other blends around a centre with inner and outer radii. The round blend is
 * synchronized on the object and sends radii to native only when they differ from the last pair
 * sent. That pair is cached in two int fields that start at 0. release zeroes the handle after
 * freeing it, so a later finalize or a repeat release does not pass it to native again.
 */
package com.renvozo.core.processor;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * 美型混合接口
 */
public class MteWeakBlendProcessor extends NativeBaseClass {

    /**
     * Native handle shared by both blend modes; release frees it and resets it to 0, so finalize
     * then skips it.
     */
    private long nativeInstance;
    /**
     * Holds the last inner and outer radius sent to native. Because both start at 0, a first round
     * blend with radii (0, 0) sends nothing.
     */
    private int mOldInRadius = 0;
    private int mOldOutRadius = 0;

    public MteWeakBlendProcessor() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeInstance = nativeCreate();
            }
        });
    }

    /**
     * Example: a call with (10, 20) sends the pair, a second (10, 20) sends nothing, and a
     * following (10, 25) sends again because outR changed.
     */
    private void setRoundRadius(int inR, int outR) {
        // The cached fields are written back after each native call, so only a changed pair
        // reaches native.
        if (mOldInRadius != inR || mOldOutRadius != outR) {
            nativeSetRoundRadius(nativeInstance, inR, outR);
            mOldInRadius = inR;
            mOldOutRadius = outR;
        }
    }

    /**
     * 美型混合(直线)
     */
    public boolean blendWithLine(NativeBitmap srcBitmap, NativeBitmap dstBitmap, int[] pt1, int[] pt2, float angle, float widthRatio, float topRatio) {
        if (srcBitmap == null || dstBitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR: srcBmp or dstBmp == null");
            return false;
        }
        long beginTime = System.currentTimeMillis();
        // The line blend does not lock and does not touch the cached radii. pt1 and pt2 go to
        // native with no length check.
        boolean result = nativeBlendWithLine(nativeInstance, srcBitmap.nativeInstance(), dstBitmap.nativeInstance(),
                pt1, pt2, angle, widthRatio, topRatio);
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore facularBlur(" + srcBitmap.getWidth() + "*" + srcBitmap.getHeight() + ") use" +
                (endTime - beginTime) + " ms");
        return result;
    }

    /**
     * 美型混合(圆形)
     *
     * @param radius    ---内半径
     * @param factor    ---外半径
     */
    public boolean blendWithRound(NativeBitmap srcBitmap, NativeBitmap dstBitmap, int cx, int cy,
                                  int radius, int factor, float strength) {
        // The lock covers both the radius update and the blend, so another blendWithRound call on
        // this object cannot change the radii between the two steps.
        synchronized (MteWeakBlendProcessor.this) {
            if (srcBitmap == null || dstBitmap == null) {
                NDebug.e(NDebug.TAG, "ERROR: srcBmp or dstBmp == null");
                return false;
            }
            long beginTime = System.currentTimeMillis();
            // radius goes in as the inner radius and factor as the outer one, and both must be set
            // before the blend that uses them.
            setRoundRadius(radius, factor);
            boolean result = nativeBlendWithRound(nativeInstance, srcBitmap.nativeInstance(), dstBitmap.nativeInstance(),
                    cx, cy);
            long endTime = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore facularBlur(" + srcBitmap.getWidth() + "*" + srcBitmap.getHeight() + ") use" +
                    (endTime - beginTime) + " ms");
            return result;
        }
    }

    /**
     * 释放由nativeCreate创建的实例
     */
    public void release() {
        // The zero check makes a second release call do nothing.
        if (nativeInstance != 0) {
            nativeRelease(nativeInstance);
            nativeInstance = 0;
        }
    }

    private static native boolean nativeBlendWithRound(long nativePointer, long srcBitmapPointer, long dstBitmapPointer,
                                                       int cx, int cy);

    private static native boolean nativeBlendWithLine(long nativePointer, long srcBitmapPointer, long dstBitmapPointer,
                                                      int[] pt1, int[] pt2, float angle, float widthRatio, float topRatio);

    private static native void nativeSetRoundRadius(long nativePointer, int inR, int outR);

    private static native void nativeRelease(long nativePointer);

    private static native long nativeCreate();

    private static native void nativeFinalizer(long nativeInstance);

    @Override
    protected void finalize() throws Throwable {
        // A handle already freed by release is 0 here, so nativeFinalizer is skipped for it.
        if (nativeInstance != 0) {
            nativeFinalizer(nativeInstance);
        }
        super.finalize();
    }

}
