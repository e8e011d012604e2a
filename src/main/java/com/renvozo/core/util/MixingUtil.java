/*
 * Blends an effect result image into a destination image in native code, weighting by a global
 * alpha, a mask image, the effect's own alpha channel, or a skin mask used with face data. It also
 * cuts out images by a mask to produce transparency. Public methods take NativeBitmap wrappers or
 * Android Bitmaps, return false when a required input is null, pass native handles to the matching
 * native call and return its boolean. The alphaMix, mixingWidthMask and mixWithSkinMask methods
 * throw RuntimeException before any native work when the two images differ in width or height.
 * Shorter mixingWidthMask overloads fill in a blur value and delegate to the longer ones.
 */
package com.renvozo.core.util;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * 图像混合。特效混合实现。
 */
public class MixingUtil extends NativeBaseClass {

    /**
     * This is the blur length used when callers give none: the four-argument mixingWidthMask
     * passes it on, and the enableGaussianBlur overload picks it when the flag is true.
     */
    public static final int DEFAULT_GAUSSIAN_BLUR_LENGTH = 32;

    private static native boolean nativeAlphaMix(long effectBitmap, long dstImage, float alpha);

    private static native boolean nativeMixingWidthMask_bitmap(long effectBitmap, long mask, Bitmap outputBitmap, float globalRatio, int blurSize);

    private static native boolean nativeAlphaMix_result(long effectBitmap, long dstImage,
                                                        long outputBitmap, float alpha);

    private static native boolean nativeCutoutWithMask(long inputBitmap, Bitmap mask, boolean updateBitmap);

    private static native boolean nativeCutoutWithMask_bitmap(Bitmap input, Bitmap mask, boolean input_is_dst);

    private static native boolean nativeBlendWithAlphaOfEffect(
            long dstImageBitmap, long effectResultBitmap);

    private static native boolean nativeMixingWidthMask(long sourceImage, long effectRet,
                                                        long mask, float alpha, int tunningValue, int blurLength);

    private static native boolean nativeMixWithSkinMask(long sourceImage, long effectRet,
                                                        long FaceData);

    /**
     * 最基本的alpha混合：1，需提前获取效果结果图片；
     * 2，注意的是，特效结果图片宽高和原图宽高应该是一样的
     *
     * @param effectBitmap：特效结果图像
     * @param dstImage:             原图
     * @return boolean是否成功
     */
    public static boolean alphaMix(NativeBitmap effectBitmap,
                                   NativeBitmap dstImage, float alpha) throws Exception {
        // Null inputs return false with no log, unlike the mask variants, which log an error.
        boolean bResult = false;
        if (effectBitmap != null && dstImage != null) {
            // Sizes must match exactly: a 720*1280 effect against a 720*960 destination logs an
            // error and throws RuntimeException with both sizes in the message, and no native call
            // is made.
            if ((effectBitmap.getWidth() != dstImage.getWidth())
                    || (effectBitmap.getHeight() != dstImage.getHeight())) {
                NDebug.e(NDebug.TAG, "ERROR:MixingUtil alphaMix the bitmap size is not equal with each other");
                throw new RuntimeException("ERROR:size error ,effectBitmap size ="
                        + effectBitmap.getWidth() + "*"
                        + effectBitmap.getHeight() + ",  dstImage size="
                        + dstImage.getWidth() + "*" + dstImage.getHeight());
            }
            // The alpha value is forwarded as given; nothing here clamps it to the 0.0~1.0 range.
            bResult = MixingUtil.nativeAlphaMix(
                    effectBitmap.nativeInstance(), dstImage.nativeInstance(), alpha);

        }
        return bResult;
    }

    /**
     * 最基本的alpha混合：1，需提前获取效果结果图片；
     * 2，注意的是，特效结果图片宽高和原图宽高应该是一样的
     *
     * @param effectBitmap：特效结果图像
     * @param dstImage:             原图
     * @return boolean是否成功
     */
    public static boolean alphaMix_result(NativeBitmap resultBitmap,
                                          NativeBitmap effectBitmap, NativeBitmap dstImage, float alpha) throws Exception {
        boolean bResult = false;
        // Only effectBitmap and dstImage are null-checked; resultBitmap is dereferenced for its
        // handle below, so a null result throws NullPointerException.
        if (effectBitmap != null && dstImage != null) {
            if ((effectBitmap.getWidth() != dstImage.getWidth())
                    || (effectBitmap.getHeight() != dstImage.getHeight())) {
                NDebug.e(NDebug.TAG, "ERROR:MixingUtil alphaMix the bitmap size is not equal with each other");
                throw new RuntimeException("ERROR:size error ,effectBitmap size ="
                        + effectBitmap.getWidth() + "*"
                        + effectBitmap.getHeight() + ",  dstImage size="
                        + dstImage.getWidth() + "*" + dstImage.getHeight());
            }
            // Handles go to native in the order result, effect, destination, followed by alpha.
            bResult = MixingUtil.nativeAlphaMix_result(
                    resultBitmap.nativeInstance(), effectBitmap.nativeInstance(),
                    dstImage.nativeInstance(), alpha);

        }
        return bResult;
    }


    /**
     * 按照mask作为alpha通道混合图片
     * 注意！！！，返回的结果包含在dstImage里面
     *
     * @param effectBitmap 特效结果图像
     * @param dstImage     原图
     * @param skinMask     mask：mask黑白图作为透明通道（算法有特殊性）
     * @param alpha        特效强度（0.0~1.0）；
     * @return boolean是否成功
     */
    public static boolean mixingWidthMask(NativeBitmap effectBitmap,
                                          NativeBitmap dstImage, Bitmap skinMask, float alpha) throws Exception {
        // Delegates with DEFAULT_GAUSSIAN_BLUR_LENGTH, so mixingWidthMask(e, d, m, 0.8f) behaves
        // like mixingWidthMask(e, d, m, 0.8f, 32).
        return MixingUtil.mixingWidthMask(effectBitmap, dstImage, skinMask, alpha, DEFAULT_GAUSSIAN_BLUR_LENGTH);
    }

    /**
     * 按照mask作为alpha通道混合图片
     * <p>
     * 注意！！！，返回的结果包含在dstImage里面
     *
     * @param effectBitmap：      特效结果图像
     * @param dstImage:               原图
     * @param skinMask:               mask：mask黑白图作为透明通道（算法有特殊性）
     * @param alpha:                  特效强度（0.0~1.0）；
     * @param guassianRangeBuChang：提高算法的边缘过度不准确的情况；如果效果不好，则可以加入这个调整值。
     * @return boolean是否成功
     */
    public static boolean mixingWidthMask(NativeBitmap effectBitmap,
                                          NativeBitmap dstImage, Bitmap skinMask, float alpha, int guassianRangeBuChang) throws Exception {
        boolean bResult = false;
        // All three inputs are required, and if any is null the call logs an error and returns
        // false; the mask's size is never compared with the other two images.
        if (effectBitmap != null && dstImage != null && skinMask != null) {
            if ((effectBitmap.getWidth() != dstImage.getWidth())
                    || (effectBitmap.getHeight() != dstImage.getHeight())) {
                NDebug.e(NDebug.TAG, "ERROR:MixingUtil mixingWidthMask the bitmap size is not equal with each other");
                throw new RuntimeException("ERROR:size error ,effectBitmap size ="
                        + effectBitmap.getWidth() + "*"
                        + effectBitmap.getHeight() + ",  dstImage size="
                        + dstImage.getWidth() + "*" + dstImage.getHeight());
            }
            // This form calls the _bitmap native, which receives the Android Bitmap mask object
            // itself rather than a native handle, with guassianRangeBuChang as its final int
            // argument.
            bResult = MixingUtil
                    .nativeMixingWidthMask_bitmap(effectBitmap.nativeInstance(),
                            dstImage.nativeInstance(), skinMask, alpha,
                            guassianRangeBuChang);

        } else {
            NDebug.e(NDebug.TAG, "ERROR:MixingUtil mixingWidthMask ,input object should not be NULL");
            return false;
        }
        return bResult;
    }

    /**
     * 按照mask作为alpha通道混合图片
     * <p>
     * 注意！！！，返回的结果包含在dstImage里面
     *
     * @param effectBitmap：      特效结果图像
     * @param dstImage:               原图
     * @param skinMask:               mask：mask黑白图作为透明通道（算法有特殊性）
     * @param alpha:                  特效强度（0.0~1.0）；
     * @param guassianRangeBuChang：提高算法的边缘过度不准确的情况；如果效果不好，则可以加入这个调整值。
     * @param blurSize                高斯模糊范围大小
     * @return boolean是否成功
     */
    public static boolean mixingWidthMask(NativeBitmap effectBitmap,
                                          NativeBitmap dstImage, NativeBitmap skinMask, float alpha, int guassianRangeBuChang, int blurSize) throws Exception {
        boolean bResult = false;
        // The checks match the Bitmap-mask overload, but this mask is a NativeBitmap, so its
        // handle is passed, and the range adjustment and blurSize reach native as separate
        // arguments.
        if (effectBitmap != null && dstImage != null && skinMask != null) {
            if ((effectBitmap.getWidth() != dstImage.getWidth())
                    || (effectBitmap.getHeight() != dstImage.getHeight())) {
                NDebug.e(NDebug.TAG, "ERROR:MixingUtil mixingWidthMask the bitmap size is not equal with each other");
                throw new RuntimeException("ERROR:size error ,effectBitmap size ="
                        + effectBitmap.getWidth() + "*"
                        + effectBitmap.getHeight() + ",  dstImage size="
                        + dstImage.getWidth() + "*" + dstImage.getHeight());
            }
            bResult = MixingUtil
                    .nativeMixingWidthMask(effectBitmap.nativeInstance(),
                            dstImage.nativeInstance(), skinMask.nativeInstance(), alpha,
                            guassianRangeBuChang, blurSize);

        } else {
            NDebug.e(NDebug.TAG, "ERROR:MixingUtil mixingWidthMask ,input object should not be NULL");
            return false;
        }
        return bResult;
    }

    /**
     * Turns a flag into a blur size, where true gives DEFAULT_GAUSSIAN_BLUR_LENGTH (32) and false
     * gives -1, then delegates to the six-argument form.
     */
    public static boolean mixingWidthMask(NativeBitmap effectBitmap,
                                          NativeBitmap dstImage, NativeBitmap skinMask, float alpha, int guassianRangeBuChang, boolean enableGaussianBlur) throws Exception {
        int blurSize = enableGaussianBlur ? DEFAULT_GAUSSIAN_BLUR_LENGTH : -1;
        return mixingWidthMask(effectBitmap, dstImage, skinMask, alpha, guassianRangeBuChang,
                blurSize);
    }

    /**
     * 根据mask生成透明通道
     *
     * @param input         输入bitmap
     * @param mask:           掩膜
     * @param input_is_dst: true/false-输入图是否为目标图；
     * @return boolean 是否成功
     */
    public static boolean cutoutWithMask(NativeBitmap input, Bitmap mask, boolean input_is_dst) {
        boolean bResult = false;
        // Returns false without calling native when input or mask is null; input_is_dst is
        // forwarded unchanged to say whether the input image is itself the destination.
        if (input != null && mask != null) {
            bResult = MixingUtil.nativeCutoutWithMask(input.nativeInstance(), mask, input_is_dst);
        }
        return bResult;
    }

    /**
     * This is the Android Bitmap counterpart of cutoutWithMask: input and mask are passed as
     * Bitmap objects to the _bitmap native, with the same null rule and input_is_dst flag.
     */
    public static boolean cutoutWithMask_bitmap(Bitmap input, Bitmap mask, boolean input_is_dst) {
        boolean bResult = false;
        if (input != null && mask != null) {
            bResult = MixingUtil.nativeCutoutWithMask_bitmap(input, mask,
                    input_is_dst);
        }
        return bResult;
    }

    /**
     * 根据mask生成透明通道
     *
     * @param input         输入bitmap
     * @param mask:           掩膜
     * @return boolean是否成功
     */
    public static boolean cutoutWithMask(NativeBitmap input, Bitmap mask) {
        boolean bResult = false;
        if (input != null && mask != null) {
            // The two-argument form always passes true, so the input image is treated as the
            // destination.
            bResult = MixingUtil.nativeCutoutWithMask(input.nativeInstance(),
                    mask, true);
        }
        return bResult;
    }

    /**
     * 把背景图和效果结果图进入：alpha混合。（目前使用的是效果结果图的alpha通道）
     */
    public static boolean blendWithAlphaOfEffect(NativeBitmap dstImageBkgNativeBitmap,
                                                 NativeBitmap effectResultNativeBitmap) {
        boolean bResult = false;
        // Both wrappers are required; no size comparison is made here, unlike the alpha and mask
        // mixes.
        if (dstImageBkgNativeBitmap != null && effectResultNativeBitmap != null) {
            bResult = MixingUtil.nativeBlendWithAlphaOfEffect(
                    dstImageBkgNativeBitmap.nativeInstance(), effectResultNativeBitmap.nativeInstance());
        }
        return bResult;
    }

    /**
     * 使用皮肤掩膜图做皮肤特效后融图
     *
     * @param dstImage: 原图
     * @param result   : 特有的效果结果图，带alpha和red通道（red通道作为mask）；此图在被修改后会被回写。
     * @param faceData : 人脸数据
     * @return boolean 是否成功
     */
    public static boolean mixWithSkinMask(NativeBitmap dstImage, NativeBitmap result,
                                          FaceData faceData) throws Exception {
        boolean bResult = false;
        if (dstImage != null && result != null && faceData != null) {
            // The sizes of dstImage and result must match; a mismatch logs an error and throws
            // RuntimeException before native code runs.
            if ((dstImage.getWidth() != result.getWidth())
                    || (dstImage.getHeight() != result.getHeight())) {
                NDebug.e(NDebug.TAG, "ERROR:MixingUtil mixWithSkinMask the bitmap size is not equal with each other");
                throw new RuntimeException("ERROR:size error ,effectBitmap size ="
                        + dstImage.getWidth() + "*"
                        + dstImage.getHeight() + ",  dstImage size="
                        + result.getWidth() + "*" + result.getHeight());
            }
            // Per the method doc, result carries its mask in the red channel and is written back
            // after the call; faceData's handle is passed as the third native argument.
            bResult = MixingUtil.nativeMixWithSkinMask(dstImage.nativeInstance(),
                    result.nativeInstance(), faceData.nativeInstance());
        }
        return bResult;
    }
}
