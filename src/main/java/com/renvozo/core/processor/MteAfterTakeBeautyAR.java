/*
 * Static entry points for native face reshaping on a NativeBitmap, each guided by InterPoint face
 * points and an ARStretchType. Every method logs and returns false on a null bitmap and passes a
 * null InterPoint as handle 0. It forwards its numeric parameters unchanged together with the
 * type's id, then logs the elapsed time of the native call. No state is kept between calls.
 */
package com.renvozo.core.processor;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * AR
 */
public class MteAfterTakeBeautyAR {
    /**
     * 拉伸算法类型, id会传给native层
     */
    public enum ARStretchType {
        // 2195 算法
        stretchFace_2195_beautyplus(21950),
        stretchFace_2195_myxj(21951),
        // 2101 算法
        scaleAlaNasi_2101_beautyplus(21010),
        scaleAlaNasi_2101_myxj(21011),
        // 2195 算法 下颌
        stretchJaw_2195_beautyplus(21950),
        stretchJaw_2199_myxj(21991),
        // 2108 AR 算法
        controlEyes_2108_beautyplus(21080);

        /**
         * Only this integer, never the constant itself, reaches native code.
         * stretchFace_2195_beautyplus and stretchJaw_2195_beautyplus both carry 21950, so native
         * code receives identical values for them.
         */
        public final int id;

        private ARStretchType(int id) {
            this.id = id;
        }
    }

    /**
     * 鼻翼缩放
     *
     * @param bitmap
     *     图片
     * @param interPoint
     *     人脸数据点
     * @param scale
     *     缩放比例
     * @param type
     *     拉伸算法类型
     */
    public static boolean scaleAlaNasi(NativeBitmap bitmap, InterPoint interPoint, float scale, ARStretchType type) {
        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore scaleAlaNasi bitmap is null.");
            return false;
        }
        long time1 = System
                .currentTimeMillis();
        // type must be non-null, since type.id is read without a check; scale passes through
        // unclamped.
        boolean ret = nativeScaleAlaNasi(bitmap.nativeInstance(), interPoint == null ? 0 : interPoint.nativeInstance(),
                scale, type.id);
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore scaleAlaNasi(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return ret;
    }


    /**
     * Parameter order is bitmap handle, point handle, scale, type id, matching the call in
     * scaleAlaNasi.
     */
    private static native boolean nativeScaleAlaNasi(long nativeBitmap, long interPointInstance, float param_scale, int type);

    /**
     * 进行图像的拉伸
     *
     * @param bitmap
     *     图片
     * @param sx
     *     x轴拉伸
     * @param sy
     *     y轴拉伸
     * @param interPoint
     *     人脸数据点
     * @param type
     *     拉伸类型
     */
    public static boolean stretchFace(NativeBitmap bitmap, InterPoint interPoint, float sx, float sy, ARStretchType type) {
        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore stretchFace bitmap is null.");
            return false;
        }
        long time1 = System.currentTimeMillis();
        // stretchFace2195 below has the same parameters and checks but routes to
        // nativeStretchFace2195 instead of this native entry point.
        boolean ret = nativeStretchFace(bitmap.nativeInstance(), interPoint == null ? 0 : interPoint.nativeInstance(),
                sx, sy, type.id);
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore stretchFace(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return ret;
    }

    private static native boolean nativeStretchFace(long nativeBitmap, long interPointInstance, float sx, float sy, int type);

    /**
     * 进行图像的拉伸
     *
     * @param bitmap
     *     图片
     * @param sx
     *     x轴拉伸
     * @param sy
     *     y轴拉伸
     * @param interPoint
     *     人脸数据点
     * @param type
     *     拉伸类型
     */
    public static boolean stretchFace2195(NativeBitmap bitmap, InterPoint interPoint, float sx, float sy, ARStretchType type) {
        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore stretchFace2195 bitmap is null.");
            return false;
        }
        long time1 = System.currentTimeMillis();
        // Same inputs as stretchFace, sent to a separate native entry point.
        boolean ret = nativeStretchFace2195(bitmap.nativeInstance(), interPoint == null ? 0 : interPoint.nativeInstance(),
                sx, sy, type.id);
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore stretchFace2195(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return ret;
    }

    private static native boolean nativeStretchFace2195(long nativeBitmap, long interPointInstance, float sx, float sy, int type);

    /**
     * 下颚缩放
     *
     * @param nativeBitmap
     *     图片
     * @param interPoint
     *     人脸数据点
     * @param scale
     *     缩放参数
     * @param type
     *     拉伸算法类型
     */
    public static boolean stretchJaw(NativeBitmap nativeBitmap, InterPoint interPoint, float scale, ARStretchType type) {
        if (nativeBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore stretchFace bitmap is null.");
            return false;
        }
        long time1 = System.currentTimeMillis();
        // scale and the type id go to nativeStretchJaw without range checks.
        boolean ret = nativeStretchJaw(nativeBitmap.nativeInstance(), interPoint == null ? 0 : interPoint.nativeInstance(),
                scale, type.id);
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore stretchFace(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return ret;
    }

    private static native boolean nativeStretchJaw(long nativeBitmap, long interPointInstance, float param_scale, int type);

    /**
     * 眼睛调整
     */
    public static boolean controlEyes(NativeBitmap nativeBitmap, InterPoint interPoint, float eyeParams, ARStretchType type) {
        if (nativeBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore controlEyes bitmap is null.");
            return false;
        }
        long time1 = System.currentTimeMillis();
        // eyeParams is a single float passed unchanged together with the type id.
        boolean ret = nativeControlEyes(nativeBitmap.nativeInstance(), interPoint == null ? 0 : interPoint.nativeInstance(),
                eyeParams, type.id);
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore controlEyes(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return ret;
    }

    private static native boolean nativeControlEyes(long nativeBitmap, long interPointInstance, float eyeParams, int type);

}
