/*
 * Static wrappers that hand a NativeBitmap's native handle (or, for one sharpen overload, an
 * Android Bitmap) to native routines for cropping, rotating, vertical stretching and sharpening,
 * and return the native boolean result. Each public method rejects a null bitmap with an error log
 * and false before any native call. It then adjusts its geometry arguments in Java where it does
 * so at all, calls one private native method, and logs the elapsed milliseconds with the bitmap
 * size. No state is kept between calls, so the methods can be called in any order.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * 图片剪裁的功能集合
 */
public class ImageEditProcessor extends NativeBaseClass {
    /**
     * 剪裁
     *
     * @param bitmap
     *     图片
     * @param rect
     *     剪裁区域
     */
    public static boolean cut(NativeBitmap bitmap, Rect rect) {
        // Start time is taken before the null checks, so the logged duration covers the clamping
        // as well as the native crop.
        long time1 = System.currentTimeMillis();
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor cut, bitmap is null");
            return false;
        }

        if (rect == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor cut, rect is null");
            return false;
        }
        // Each edge is clamped into [0, width] or [0, height] and written back into the caller's
        // Rect, so the caller sees the adjusted values after return. Example: on a 100x80 bitmap,
        // rect (-10, 5, 120, 90) becomes (0, 5, 100, 80). Clamping does not reorder edges, so a
        // left greater than right reaches the native call as it is.
        rect.left = Math.max(0, Math.min(bitmap.getWidth(), rect.left));
        rect.right = Math.max(0, Math.min(bitmap.getWidth(), rect.right));
        rect.top = Math.max(0, Math.min(bitmap.getHeight(), rect.top));
        rect.bottom = Math.max(0, Math.min(bitmap.getHeight(), rect.bottom));
        boolean b = nativeCut(bitmap.nativeInstance(), rect.left, rect.top, rect.right, rect.bottom);
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore cutProcessor(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return b;
    }

    /**
     * 剪裁
     *
     * @param bitmap
     *     图片
     * @param rect
     *     剪裁区域
     */
    public static boolean cut(NativeBitmap bitmap, RectF rect) {
        // This overload treats the RectF as fractions of the bitmap size rather than pixels, and
        // leaves the caller's RectF untouched.
        long time1 = System.currentTimeMillis();
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor cut, bitmap is null");
            return false;
        }
        // Fractions are scaled to pixels and rounded by adding 0.5 before the int cast, which
        // rounds half up for non-negative values. Example: left 0.25 on a 400-wide bitmap gives
        // 100.5, truncated to 100; right 0.755 gives 302.5, truncated to 302. Negative products
        // truncate toward zero and the clamp below forces them to 0.
        int l = (int) (rect.left * bitmap.getWidth() + 0.5f);
        int t = (int) (rect.top * bitmap.getHeight() + 0.5f);
        int r = (int) (rect.right * bitmap.getWidth() + 0.5f);
        int b = (int) (rect.bottom * bitmap.getHeight() + 0.5f);
        // Same clamp as the Rect overload, so fractions below 0 or above 1 land on the bitmap
        // border.
        l = Math.max(0, Math.min(bitmap.getWidth(), l));
        r = Math.max(0, Math.min(bitmap.getWidth(), r));
        t = Math.max(0, Math.min(bitmap.getHeight(), t));
        b = Math.max(0, Math.min(bitmap.getHeight(), b));
        boolean isCutted = nativeCut(bitmap.nativeInstance(), l, t, r, b);
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore cutProcessor(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return isCutted;
    }

    /**
     * 剪裁
     *
     * @param bitmap
     *     图片
     * @param region
     *     剪裁区域
     * @param orientation
     *     exif方向
     */
    public static boolean cutWithExif(NativeBitmap bitmap, RectF region, int orientation) {
        // Unlike the other cut overloads, the region is forwarded as raw floats with no scaling or
        // clamping here; only the orientation is normalised.
        long time1 = System.currentTimeMillis();
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor cut, bitmap is null");
            return false;
        }
        // Non-positive values are negated first: -3 becomes 3, -10 becomes 10 % 9 = 1, and 0 stays
        // 0.
        if (orientation <= 0) {
            // Fold the orientation into the range 0-8.
            orientation = -orientation % 9;
        }
        // Positive values of 9 or more wrap modulo 9, so 9 becomes 0 and 13 becomes 4. After both
        // checks the value lies in 0..8 for every input except Integer.MIN_VALUE, whose negation
        // overflows.
        if (orientation >= 9) {
            orientation %= 9;
        }

        boolean isCutted = nativeCutWithExif(
                bitmap.nativeInstance(),
                region.left,
                region.top,
                region.right,
                region.bottom,
                orientation
        );
        long time2 = System.currentTimeMillis();
        NDebug.i(
                NDebug.TAG,
                "effectcore cutWithExif(" + bitmap.getWidth() + "*" +
                        bitmap.getHeight() + ") use" + (time2 - time1) + " ms"
        );
        return isCutted;
    }


    /**
     * 旋转
     *
     * @param nativeBitmap
     *     图片
     * @param rotateType
     *     旋转类型
     */
    public static boolean rotate(NativeBitmap nativeBitmap, int rotateType) {
        boolean isRotated = false;
        if (nativeBitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor rotate,bitmap is null");
            return false;
        }
        long time1 = System.currentTimeMillis();
        if (nativeBitmap != null) {
            // The type is clamped to 0..8, for example 12 becomes 8 and -1 becomes 0, and
            // nativeRotate's angle argument is fixed at 0 in this overload.
            rotateType = Math.max(0, Math.min(8, rotateType));
            isRotated = nativeRotate(nativeBitmap.nativeInstance(), rotateType, 0);
        }
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore cutProcessor(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return isRotated;
    }

    /**
     * 按矩阵m得到的旋转类型和角度angle旋转图片
     */
    public static boolean rotate(NativeBitmap nativeBitmap, float[] m, float angle) {
        int rotateType;
        int mtxType = 0;
        long time1 = System.currentTimeMillis();
        if (nativeBitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor rotate,bitmap is null");
            return false;
        }

        //根据Matrix得到旋转类型
        if (m != null) {
            // Indices 0, 1, 3 and 4 are read as in the android.graphics.Matrix.getValues layout
            // (scale-x, skew-x, skew-y, scale-y), so the array needs at least five elements. Only
            // exact ±1 values match, tested in this order with the first match winning, so m[0]
            // and m[4] both 1 gives type 1 whatever the skew entries. A matrix scaled by 2 or
            // rotated 45 degrees, or a null array, leaves the type at 0.
            if (m[0] == 1f && m[4] == 1f) {
                mtxType = 1; //正常状态
            } else if (m[0] == -1f && m[4] == 1f) {
                mtxType = 2; //水平翻转
            } else if (m[0] == -1f && m[4] == -1f) {
                mtxType = 3; //水平垂直翻转
            } else if (m[0] == 1f && m[4] == -1f) {
                mtxType = 4; //垂直翻转
            } else if (m[1] == 1f && m[3] == 1f) {
                mtxType = 7; //逆时针旋转90度+垂直翻转
            } else if (m[1] == -1f && m[3] == 1f) {
                mtxType = 6; //顺时针旋转90度
            } else if (m[1] == -1f && m[3] == -1f) {
                mtxType = 5; //逆时针旋转90度+水平翻转
            } else if (m[1] == 1f && m[3] == -1f) {
                mtxType = 8; //逆时针旋转90度
            }
        }
        // No clamp is needed here because the mapping above only yields 0..8; the caller's angle
        // goes with it unchanged.
        rotateType = mtxType;
        boolean b = nativeRotate(nativeBitmap.nativeInstance(), rotateType, angle);
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore cutProcessor(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return b;
    }

    /**
     * 按矩阵m得到的旋转类型和角度angle旋转图片, 并剪裁中心区域
     */
    public static boolean rotateCenterCut(NativeBitmap nativeBitmap, float[] m, float angle) {
        // Derives the type from m exactly as rotate(NativeBitmap, float[], float) does, with the
        // same test order and default 0.
        int rotateType;
        int mtxType = 0;
        long time1 = System.currentTimeMillis();
        if (nativeBitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor rotateCenterCut,bitmap is null");
            return false;
        }

        //根据Matrix得到旋转类型
        if (m != null) {
            if (m[0] == 1f && m[4] == 1f) {
                mtxType = 1; //正常状态
            } else if (m[0] == -1f && m[4] == 1f) {
                mtxType = 2; //水平翻转
            } else if (m[0] == -1f && m[4] == -1f) {
                mtxType = 3; //水平垂直翻转
            } else if (m[0] == 1f && m[4] == -1f) {
                mtxType = 4; //垂直翻转
            } else if (m[1] == 1f && m[3] == 1f) {
                mtxType = 7; //逆时针旋转90度+垂直翻转
            } else if (m[1] == -1f && m[3] == 1f) {
                mtxType = 6; //顺时针旋转90度
            } else if (m[1] == -1f && m[3] == -1f) {
                mtxType = 5; //逆时针旋转90度+水平翻转
            } else if (m[1] == 1f && m[3] == -1f) {
                mtxType = 8; //逆时针旋转90度
            }
        }
        rotateType = mtxType;
        // Only the native call differs from rotate, so any change to the matrix mapping must be
        // made in both methods to keep them in step.
        boolean b = nativeRotateRegion(nativeBitmap.nativeInstance(), rotateType, angle);
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore cutProcessor(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return b;
    }


    /**
     * 图像指定区域按y轴拉伸
     *
     * @param nativeBitmap
     *     图片
     */
    public static boolean stretchVerticle(NativeBitmap nativeBitmap, float x1, float y1, float y2) {
        boolean isStretched = false;

        if (nativeBitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor stretchVerticle,bitmap is null");
            return false;
        }

        long time1 = System.currentTimeMillis();
        if (nativeBitmap != null) {
            // x1, y1 and y2 reach native code as given, with no clamping against the bitmap size.
            isStretched = nativeVerticleStretch(nativeBitmap.nativeInstance(), x1, y1, y2);
        }
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore stretchVerticle(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return isStretched;
    }

    /**
     * 图像锐化
     *
     * @param nativeBitmap
     *     图片
     * @param param_percent
     *     锐化强度
     */
    public static boolean smartSharpen(NativeBitmap nativeBitmap, float param_percent) {
        boolean isSuccess = false;

        if (nativeBitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor stretchVerticle,bitmap is null");
            return false;
        }

        long time1 = System.currentTimeMillis();
        if (nativeBitmap != null) {
            isSuccess = nativeSmartSharpen(nativeBitmap.nativeInstance(), param_percent);
        }
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore smartSharpen(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return isSuccess;
    }

    /**
     * 图像锐化
     *
     * @param nativeBitmap
     *     图片
     * @param param_percent
     *     锐化强度
     */
    public static boolean smartSharpen(Bitmap nativeBitmap, float param_percent) {
        boolean isSuccess = false;

        if (nativeBitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor stretchVerticle,bitmap is null");
            return false;
        }

        long time1 = System.currentTimeMillis();
        if (nativeBitmap != null) {
            // This overload passes the Android Bitmap object itself to native code instead of a
            // handle.
            isSuccess = nativeSmartSharpen_bitmap(nativeBitmap, param_percent);
        }
        long time2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore smartSharpen(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (time2 - time1) + " ms");
        return isSuccess;
    }

    /**
     * Each native method here takes the handle from NativeBitmap.nativeInstance() as its first
     * argument, except nativeSmartSharpen_bitmap, which takes a Bitmap.
     */
    private static native boolean nativeCut(long nativeBitmap, int left, int top, int right, int bottom);

    private static native boolean nativeCutWithExif(long nativeBitmap, float l, float t, float r, float b, int orientation);

    private static native boolean nativeRotate(long nativeBitmap, int rotateType, float angle);

    private static native boolean nativeRotateRegion(long nativeBitmap, int rotateType, float angle);

    private static native boolean nativeVerticleStretch(long nativeBitmap, float x1, float y1, float y2);

    private static native boolean nativeSmartSharpen(long nativeBitmap, float param_percent);

    private static native boolean nativeSmartSharpen_bitmap(Bitmap nativeBitmap, float param_percent);

}
