/*
 * Wraps native image effects behind static Java methods that take either an Android Bitmap or a
 * NativeBitmap: stack blur, GL Gaussian blur, motion and zoom blur, flare, mosaic, film focus and
 * defocus. The usual path is to reject a null image, turn NativeBitmap, FaceData and patch objects
 * into long native handles (0 when an optional one is absent), call the matching native method,
 * and log the elapsed milliseconds with the image size. Overloads chain toward a few full-argument
 * filmFocus methods, filling in fixed presets or a radius scaled from the image's longer side. The
 * flare path alone computes kernel sizes in Java. No instance state exists; the only mutable field
 * holds the last result of the Bitmap stack blur.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class BlurProcessor extends NativeBaseClass {
    /**
     * Receives the native result from inside the Runnable in stackBlur_bitmap, because an
     * anonymous class cannot assign a local variable of the enclosing method. It is shared by
     * every call and is read back after trySyncRunNativeMethod returns.
     */
    private static boolean nativeStackBlur_bitmap_ret = false;

    public static final int DEFAULT_FLARE_VALUE = 0;
    public static final int DEFAULT_MOTION_DEGREE = 0;

    /**
     * Preset selectors for filmFocus(NativeBitmap, FaceData, int, boolean): TYPE_FOCUS_1 and
     * TYPE_FOCUS_BEAUTYPLUS override some defaults, while TYPE_FOCUS_NORMAL or any other value
     * keeps them.
     */
    public static final int TYPE_FOCUS_NORMAL = 0;
    public static final int TYPE_FOCUS_1 = 1;
    public static final int TYPE_FOCUS_BEAUTYPLUS = 2;

    private static native boolean nativeStackBlur_bitmap(Bitmap bitmap, int radius, boolean isIgnoreAlphaChannel);

    private static native boolean nativeStackBlur(long bitmapInstance, int radius, boolean isIgnoreAlphaChannel);

    private static native boolean nativeGaussianBlurGL_bitmap(Bitmap bitmap, float radius);

    private static native boolean nativeGaussianBlurGL(long bitmapInstance, float radius);

    private static native int nativeGetStackBlurRadius(int bitmapWidth, int bitmapHeight, int value);

    private static native boolean nativeMosaic(long bitmapInstance, int cellSize);

    private static native boolean nativeMotionBlur(long bitmapInstance, float angle, int degrees, boolean isFixSize);

    private static native boolean nativeRadiusZoomBlur(long bitmapInstance, int strength);

    private static native boolean nativeFlareBlur(long bitmapInstance, Bitmap flare, int ksize, int curKSize, float flarePercent);

    private static native boolean nativeFlareBlurOptim(long bitmapInstance, Bitmap flare, float flarePercent, float flareYPer, int lightColor);

    private static native boolean nativeFilmFocus(long bitmapInstance, long faceInstance, float fTaperedXAxis, float fEllipseMajor, float fEllipseOrigin, float fGradualMode, float fValueV, float fValueH, float fRisduius, boolean filmSingleFace);

    private static native boolean nativeFilmFocus(long bitmapInstance, long faceInstance, float fTaperedXAxis, float fEllipseMajor, float fEllipseOrigin, float fGradualMode, float fValueV, float fValueH, float fRisduius, boolean filmSingleFace, int pivot_x, int pivot_y, long patchInstance);

    private static native boolean nativeFilmFocus_bitmap(Bitmap bitmap, long faceInstance, float fTaperedXAxis, float fEllipseMajor, float fEllipseOrigin, float fGradualMode, float fValueV, float fValueH, float fRisduius, boolean filmSingleFace);

    private static native boolean nativeDefocus(long bitmapInstance, long faceInstance, long defocusMaskInstance, String backColorCurve, String canvasCurve, int sigma, float strength, int amount);

    /**
     * Real-time processing of large image memory uncertainty, it is recommended to use the NativeBitmap interface.
     *
     * @param bitmap 待处理的Bitmap.
     * @param radius 单位为像素.
     * @return 是否执行成功.
     */
    public static boolean stackBlur_bitmap(Bitmap bitmap, int radius) {
        // Delegates with false for isIgnoreAlphaChannel.
        return stackBlur_bitmap(bitmap, radius, false);
    }

    /**
     * Real-time processing of large image memory uncertainty, it is recommended to use the NativeBitmap interface.
     *
     * @param bitmap                  待处理的Bitmap.
     * @param radius                  单位为像素.
     * @param isIgnoreAlphaChannel    是否忽略alpha通道
     * @return 是否执行成功.
     */
    public static boolean stackBlur_bitmap(final Bitmap bitmap, final int radius, final boolean isIgnoreAlphaChannel) {
        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore stackBlur bitmap is null.");
            return false;
        }

        long startTime = System.currentTimeMillis();
        // The native call goes through trySyncRunNativeMethod from the base class, so the measured
        // time also includes that wrapper. The boolean result comes back only through the static
        // field.
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeStackBlur_bitmap_ret = nativeStackBlur_bitmap(bitmap, radius, isIgnoreAlphaChannel);
            }
        });
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore stackBlur(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");

        return nativeStackBlur_bitmap_ret;
    }

    /**
     * Operates on the NativeBitmap's native handle directly, without the Runnable wrapper. It logs
     * the elapsed time whether or not the native call succeeded.
     */
    public static boolean stackBlur(NativeBitmap bitmap, int radius, boolean isIgnoreAlphaChannel) {
        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore stackBlur bitmap is null.");
            return false;
        }
        long startTime = System.currentTimeMillis();
        boolean ret = nativeStackBlur(bitmap.nativeInstance(), radius, isIgnoreAlphaChannel);
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore stackBlur(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");

        return ret;
    }

    /**
     * Delegates with false for isIgnoreAlphaChannel.
     */
    public static boolean stackBlur(NativeBitmap bitmap, int radius) {
        return stackBlur(bitmap, radius, false);
    }

    /**
     * Adds motion blur effects .
     *
     * @param bitmap 待处理的Bitmap.
     * @param angle  运动模糊的角度
     * @param degree 运动模糊的程度
     * @return 是否执行成功.
     */
    public static boolean motionBlur(NativeBitmap bitmap, float angle, int degree) {
        if (null == bitmap) {
            NDebug.e(NDebug.TAG, "effectcore motionBlur bitmap is null.");
            return false;
        }

        long processBegin = System.currentTimeMillis();
        // isFixSize is always true from this entry point. Angle and degree are passed through
        // unchanged, with no range check here.
        boolean success = nativeMotionBlur(bitmap.nativeInstance(), angle, degree, true);
        long processEnd = System.currentTimeMillis() - processBegin;
        NDebug.i(NDebug.TAG, "effectcore motionBlur(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + processEnd + " ms");

        return success;
    }

    /**
     * bitmap画锥形模糊
     *
     * @param strength 模糊的最大程度
     */
    public static boolean radiusZoomBlur(NativeBitmap bitmap, int strength) {
        if (null == bitmap) {
            NDebug.e(NDebug.TAG, "effectcore radiusZoomBlur bitmap is null.");
            return false;
        }

        long processBegin = System.currentTimeMillis();
        // strength is forwarded as given; no bounds are applied in Java.
        boolean success = nativeRadiusZoomBlur(bitmap.nativeInstance(), strength);
        long processEnd = System.currentTimeMillis() - processBegin;
        NDebug.i(NDebug.TAG, "effectcore radiusZoomBlur(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + processEnd + " ms");

        return success;
    }

    /**
     * bitmap附加闪烁效果
     */
    public static boolean flareBlur(NativeBitmap bitmap, Bitmap flare) {
        // A flarePercent of 0 leads the four-argument overload to send 1 for both kernel sizes.
        return flareBlur(bitmap, flare, 0);
    }

    public static boolean flareBlur(NativeBitmap bitmap, Bitmap flare, float flarePercent) {
        return flareBlur(bitmap, flare, flarePercent, 0);
    }

    public static boolean flareBlur(NativeBitmap bitmap, Bitmap flare, float flarePercent, float flareYPer) {
        if (null == bitmap) {
            NDebug.e(NDebug.TAG, "effectcore flareBlur bitmap is null.");
            return false;
        }

        // Scales kernel sizes by the longer side relative to 480 pixels, clamped to [1,
        // 2.8461537]. For example, a 960x640 image gives scale 2.0 and basePixel 26, and any image
        // up to 480 on its longer side gives 13.
        float scale = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 480.0f;
        scale = Math.min(Math.max(scale, 1), 2.8461537f);
        int basePixel = (int) (13 * scale);

        // The large kernel is capped at 37 and then reduced in proportion to flarePercent.
        int largeKSize = Math.min(basePixel, 37);
        // flarePercent is clamped to 0..100 and truncated to a whole number, so 50.7 becomes 50.0.
        float curKSize = (int) Math.max(0, Math.min(flarePercent, 100));
        largeKSize = (int) (largeKSize * curKSize / 100);

        // The small kernel is the large one minus a tenth of the percentage, with a floor of 1.
        // Continuing the 960x640 example with flarePercent 50: largeKSize = 26*50/100 = 13, and
        // kSize = 13 - 5 = 8.
        int kSize = (int) Math.max(1, largeKSize - curKSize / 10);
        // Both kernel sizes are made odd by stepping down one, with a floor of 1. In the example,
        // 8 becomes 7 and 13 stays. With flarePercent 0, largeKSize 0 becomes 1 and kSize is
        // already 1.
        if ((kSize % 2) == 0) {
            kSize = Math.max(1, kSize - 1);
        }

        if ((largeKSize % 2) == 0) {
            largeKSize = Math.max(1, largeKSize - 1);
        }

        long processBegin = System.currentTimeMillis();
        // The odd small size goes in the ksize slot and the odd large size in curKSize. flareYPer
        // is passed as the last argument.
        boolean success = nativeFlareBlur(bitmap.nativeInstance(), flare, kSize, largeKSize, flareYPer);

        long processEnd = System.currentTimeMillis() - processBegin;
        NDebug.i(NDebug.TAG, "effectcore flareBlur(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + processEnd + " ms");

        return success;
    }

    public static boolean flareBlurOptim(NativeBitmap bitmap, Bitmap flare, float flarePercent, float flareYPer, int lightColor) {
        if (null == bitmap) {
            NDebug.e(NDebug.TAG, "effectcore flareBlur bitmap is null.");
            return false;
        }

        long processBegin = System.currentTimeMillis();

        // Unlike flareBlur, no kernel sizes are derived here; the raw percentages and lightColor
        // go straight to native code.
        boolean success = nativeFlareBlurOptim(bitmap.nativeInstance(), flare, flarePercent, flareYPer, lightColor);

        long processEnd = System.currentTimeMillis() - processBegin;
        NDebug.i(NDebug.TAG, "effectcore flareBlurOptim(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + processEnd + " ms");

        return success;
    }

    /**
     * 打码处理
     *
     * @param nativeBitmap 待打码的图像
     * @param blockSize    每块马赛克的大小
     * @return 是否处理成功
     */
    public static boolean mosaicBlock(NativeBitmap nativeBitmap, int blockSize) {
        if (null == nativeBitmap) {
            NDebug.e(NDebug.TAG, "effectcore mosaicBlock bitmap is null.");
            return false;
        }

        long processBegin = System.currentTimeMillis();
        // blockSize is forwarded unchanged as the mosaic cell size.
        boolean success = nativeMosaic(nativeBitmap.nativeInstance(), blockSize);
        long processEnd = System.currentTimeMillis() - processBegin;
        NDebug.i(NDebug.TAG, "effectcore mosaicBlock(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + processEnd + " ms");

        return success;
    }

    /**
     * 图片的大核模糊
     *
     * @param nativeBitmap 待处理的图片
     * @param radius       模糊半径
     * @return 是否处理成功
     */
    public static boolean gaussianBlurGL(NativeBitmap nativeBitmap, float radius) {
        // Returns false on null without logging. Neither GL variant times or logs the call.
        if (nativeBitmap == null) {
            return false;
        }

        return nativeGaussianBlurGL(nativeBitmap.nativeInstance(), radius);

    }

    public static boolean gaussianBlurGL(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return false;
        }

        return nativeGaussianBlurGL_bitmap(bitmap, radius);
    }

    /**
     * Passes the dimensions and value straight to native code and returns its result, with no
     * checks on the arguments.
     */
    public static int getStackBlurRaiuds(int width, int height, int radius) {
        return nativeGetStackBlurRadius(width, height, radius);
    }

    public static boolean filmFocus(NativeBitmap bitmap, float fTaperedXAxis, float fGradualMode, float fValueV, float fValueH) {
        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
            return false;
        }
        // The bitmap variant without a face passes null for the face, so the native call receives
        // face instance 0. Ellipse origin and ellipse height are fixed at 1.85 and 0.3, and the
        // radius follows the same 10 per 1280 pixels rule as the face variant.
        int fRisduius = (int) Math.max(1.0f, 10 * Math.max(bitmap.getWidth(), bitmap.getHeight()) / 1280.0f);
        return filmFocus(bitmap, null, fTaperedXAxis, 1.85f, 0.3f, fGradualMode, fValueH, fValueV, fRisduius, false);
    }

    public static boolean filmFocus(NativeBitmap bitmap, FaceData face) {
        return filmFocus(bitmap, face, false);
    }

    public static boolean filmFocus(NativeBitmap bitmap, FaceData face, boolean isOnlySupportSinglefaceEffect) {
        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
            return false;
        }

        // Defaults used when a face is present. With null face data or a face count of 0 or less,
        // three of them are replaced just below.
        float fValueH = 0.3f;
        float fValueV = 0.28f;
        float fTaperedXAxis = 0.1f;
        float fEllipseOrigin = 1.85f;
        float fGradualMode = 0.15f;

        // The radius is 10 per 1280 pixels of the longer side, truncated and at least 1: 2560
        // gives 20, 640 gives 5 and 100 gives 1.
        int fRisduius = (int) Math.max(1.0f, 10 * Math.max(bitmap.getWidth(), bitmap.getHeight()) / 1280.0f);
        if (face == null || face.getFaceCount() <= 0) {
            fTaperedXAxis = 0.28f;
            fGradualMode = 0.35f;
            fValueV = 0.3f;
        }

        // Forwards with 0.3 in the ellipse-height slot and the caller's single-face flag.
        return filmFocus(bitmap, face, fTaperedXAxis, fEllipseOrigin, 0.3f, fValueH, fValueV, fGradualMode, fRisduius, isOnlySupportSinglefaceEffect);
    }

    public static boolean filmFocus(NativeBitmap bitmap, FaceData face, float fTaperedXAxis, float fEllipseOrigin, float fEllipseHeight, float fGradualMode, float fValueH, float fValueV, float fRisduius) {
        return filmFocus(bitmap, face, fTaperedXAxis, fEllipseOrigin, fEllipseHeight, fGradualMode, fValueH, fValueV, fRisduius, false);
    }

    public static boolean filmFocus(final Bitmap bitmap, final FaceData face) {
        return filmFocus(bitmap, face, false);
    }

    public static boolean filmFocus(final Bitmap bitmap, final FaceData face, final boolean isOnlySupportSinglefaceEffect) {
        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
            return false;
        }

        // Same defaults, face fallback and radius rule as the NativeBitmap overload, but the chain
        // ends in nativeFilmFocus_bitmap on the Bitmap itself.
        float fValueH = 0.3f;
        float fValueV = 0.28f;
        float fTaperedXAxis = 0.1f;
        float fEllipseOrigin = 1.85f;
        float fGradualMode = 0.15f;

        int fRisduius = (int) Math.max(1.0f, 10 * Math.max(bitmap.getWidth(), bitmap.getHeight()) / 1280.0f);
        if (face == null || face.getFaceCount() <= 0) {
            fTaperedXAxis = 0.28f;
            fGradualMode = 0.35f;
            fValueV = 0.3f;
        }

        return filmFocus(bitmap, face, fTaperedXAxis, fEllipseOrigin, 0.3f, fValueH, fValueV, fGradualMode, fRisduius, isOnlySupportSinglefaceEffect);
    }

    public static boolean filmFocus(Bitmap bitmap, FaceData face, float fTaperedXAxis, float fEllipseOrigin, float fEllipseHeight, float fGradualMode, float fValueH, float fValueV, float fRisduius) {
        return filmFocus(bitmap, face, fTaperedXAxis, fEllipseOrigin, fEllipseHeight, fGradualMode, fValueH, fValueV, fRisduius, false);
    }

    public static boolean filmFocus(Bitmap bitmap, FaceData face, float fTaperedXAxis, float fEllipseOrigin, float fEllipseHeight, float fGradualMode, float fValueH, float fValueV, float fRisduius, boolean onlySingleFace) {
        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
            return false;
        }

        long processBegin = System.currentTimeMillis();

        // A missing face is sent as handle 0 instead of being rejected.
        long faceInstance = 0;
        if (face != null) {
            faceInstance = face.nativeInstance();
        }
        // The Bitmap object is handed to native code directly rather than through a NativeBitmap
        // handle.
        boolean rslt = nativeFilmFocus_bitmap(bitmap, faceInstance, fTaperedXAxis, fEllipseOrigin, fEllipseHeight, fGradualMode, fValueH, fValueV, fRisduius, onlySingleFace);

        long processEnd = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore filmFocus(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (processEnd - processBegin) + " ms");

        return rslt;
    }

    public static boolean filmFocus(NativeBitmap bitmap, FaceData face, float fTaperedXAxis, float fEllipseOrigin, float fEllipseHeight, float fGradualMode, float fValueH, float fValueV, float fRisduius, boolean onlySingleFace) {

        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
            return false;
        }

        long processBegin = System.currentTimeMillis();
        // A missing face becomes handle 0. The log line runs even when rslt is false.
        long faceInstance = 0;
        if (face != null) {
            faceInstance = face.nativeInstance();
        }
        long nativeInstance = bitmap.nativeInstance();
        boolean rslt = nativeFilmFocus(nativeInstance, faceInstance, fTaperedXAxis, fEllipseOrigin, fEllipseHeight, fGradualMode, fValueH, fValueV, fRisduius, onlySingleFace);

        long processEnd = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore filmFocus(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (processEnd - processBegin) + " ms");

        return rslt;
    }

    /**
     * Uses the type presets with the single-face flag set to false.
     */
    public static boolean filmFocus(NativeBitmap bitmap, FaceData face, int type) {
        return filmFocus(bitmap, face, type, false);
    }

    /**
     * 将散景效果重新定义为1,2, 两个数字
     *
     * @param bitmap  图像
     * @param face    脸
     * @param type    类型1,2
     * @param onlySin 是否只处理单人脸
     * @return 是否处理成功
     */
    public static boolean filmFocus(NativeBitmap bitmap, FaceData face, int type, boolean onlySin) {
        // Preset for TYPE_FOCUS_NORMAL and any unrecognised type. The branches below adjust only
        // some of these values.
        float tapped = 0.12f;
        float fEllipseOrigin = 1.35f;
        float fEllipseHeight = 0.8f;
        float fGradualMode = 0.5f;
        float fValueH = 0.25f;
        float fValueV = 0.18f;
        float fRisduius = 8.0f;

        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
            return false;
        }

        // TYPE_FOCUS_1 raises tapped, fValueH and the base radius and lowers fValueV.
        // TYPE_FOCUS_BEAUTYPLUS changes only fValueH and fValueV.
        if (type == TYPE_FOCUS_1) {
            tapped = 0.14f;
            fValueH = 0.28f;
            fValueV = 0.15f;
            fRisduius = 11.0f;
        } else if (type == TYPE_FOCUS_BEAUTYPLUS) {
            fValueH = 0.3f;
            fValueV = 0.2f;
        }

        // The radius scales per 1280 pixels of the longer side, is kept as a float and is at least
        // 1. For example, TYPE_FOCUS_1 on a 2560-pixel side gives 11*2 = 22, and the normal preset
        // on a 640-pixel side gives 4.
        fRisduius = Math.max(1.0f, fRisduius * Math.max(bitmap.getWidth(), bitmap.getHeight()) / 1280.0f);
        return filmFocus(bitmap, face, tapped, fEllipseOrigin, fEllipseHeight, fGradualMode, fValueH, fValueV, fRisduius, onlySin);
    }

    /**
     * Reads seven settings from the dictionary. ratio is the radius per 1280 pixels of the longer
     * side.
     */
    public static boolean filmFocus(NativeBitmap bitmap, FaceData face, MteDict dict, float ratio) {
        if (dict == null) {
            return false;
        }
        // The six float values are forwarded positionally in the order they are read, followed by
        // the derived radius and the single-face flag.
        float ellipse = dict.floatValueForKey("ellipse");
        float ellipseHeight = dict.floatValueForKey("ellipseHeight");
        float div = dict.floatValueForKey("div");
        float heightOffset = dict.floatValueForKey("heightOffset");
        float innerValue = dict.floatValueForKey("innerValue");
        float outerValue = dict.floatValueForKey("outerValue");
        boolean isOnlySupportSingleFace = dict.booleanValueForKey("isOnlySupportSingleFace");

        // For example, a 1920-pixel longer side with ratio 8 gives 1920*8/1280 = 12. Smaller
        // results are raised to 1.
        float radius = Math.max(Math.max(bitmap.getWidth(), bitmap.getHeight()) * ratio / 1280.0f, 1.0f);
        return filmFocus(bitmap, face, ellipse, ellipseHeight, div, heightOffset, innerValue, outerValue, radius, isOnlySupportSingleFace);

    }

    /**
     * Bitmap counterpart of the dictionary overload, ending in nativeFilmFocus_bitmap.
     */
    public static boolean filmFocus(Bitmap bitmap, FaceData face, MteDict dict, float ratio) {
        if (dict == null) {
            return false;
        }
        float ellipse = dict.floatValueForKey("ellipse");
        float ellipseHeight = dict.floatValueForKey("ellipseHeight");
        float div = dict.floatValueForKey("div");
        float heightOffset = dict.floatValueForKey("heightOffset");
        float innerValue = dict.floatValueForKey("innerValue");
        float outerValue = dict.floatValueForKey("outerValue");
        boolean isOnlySupportSingleFace = dict.booleanValueForKey("isOnlySupportSingleFace");

        float radius = Math.max(Math.max(bitmap.getWidth(), bitmap.getHeight()) * ratio / 1280.0f, 1.0f);
        return filmFocus(bitmap, face, ellipse, ellipseHeight, div, heightOffset, innerValue, outerValue, radius, isOnlySupportSingleFace);

    }

    /**
     * Uses the same dictionary keys and radius rule, but calls the extended native method directly
     * with a pivot (x, y) and an optional patch image.
     */
    public static boolean filmFocus(NativeBitmap bitmap, FaceData face, MteDict dict, float ratio, int x, int y, NativeBitmap patch) {
        // Either argument being null returns false before any key is read.
        if (dict == null || bitmap == null) {
            return false;
        }
        float ellipse = dict.floatValueForKey("ellipse");
        float ellipseHeight = dict.floatValueForKey("ellipseHeight");
        float div = dict.floatValueForKey("div");
        float heightOffset = dict.floatValueForKey("heightOffset");
        float innerValue = dict.floatValueForKey("innerValue");
        float outerValue = dict.floatValueForKey("outerValue");
        boolean isOnlySupportSingleFace = dict.booleanValueForKey("isOnlySupportSingleFace");

        float radius = Math.max(Math.max(bitmap.getWidth(), bitmap.getHeight()) * ratio / 1280.0f, 1.0f);

        long processBegin = System.currentTimeMillis();
        long faceInstance = 0;
        if (face != null) {
            faceInstance = face.nativeInstance();
        }
        long nativeInstance = bitmap.nativeInstance();
        // An absent patch is passed as handle 0, in the same way as an absent face.
        long patchNative = 0;
        if (patch != null) {
            patchNative = patch.nativeInstance();
        }
        boolean rslt = nativeFilmFocus(nativeInstance, faceInstance, ellipse, ellipseHeight, div, heightOffset, innerValue, outerValue, radius, isOnlySupportSingleFace, x, y, patchNative);

        long processEnd = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore filmFocus(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (processEnd - processBegin) + " ms");

        return rslt;

    }

    /**
     * 背景虚化功能
     *
     * @param srcImg         输入图像
     * @param face           脸部信息
     * @param defocusMaskImg 输出的defocusMask图片
     * @param backColorCurve 背景曲线
     * @param canvasCurve    曝光曲线
     * @param sigma          虚化值
     * @param strength       强度
     * @param amount         曝光点数
     * @return 是否成功
     */
    public static boolean defocus(NativeBitmap srcImg, FaceData face, NativeBitmap defocusMaskImg, String backColorCurve,
                                  String canvasCurve, int sigma, float strength, int amount) {
        //验证参数合法性
        if (srcImg == null || backColorCurve == null || canvasCurve == null || defocusMaskImg == null || face == null) {
            return false;
        }

        // All five object arguments must be non-null. Real face and mask handles are passed, and
        // sigma, strength and amount go through unchanged.
        return nativeDefocus(srcImg.nativeInstance(), face.nativeInstance(), defocusMaskImg.nativeInstance(), backColorCurve, canvasCurve, sigma, strength, amount);
    }

    /**
     * 背景虚化功能（无脸虚化）
     *
     * @param srcImg         输入图像
     * @param backColorCurve 背景曲线
     * @param canvasCurve    曝光曲线
     * @param sigma          虚化值
     * @param strength       强度
     * @param amount         曝光点数
     * @return 是否成功
     */
    public static boolean defocus(NativeBitmap srcImg, String backColorCurve,
                                  String canvasCurve, int sigma, float strength, int amount) {
        //验证参数合法性
        if (srcImg == null || backColorCurve == null || canvasCurve == null) {
            return false;
        }

        // Face and mask are sent as handle 0, so only the source image and the two curve strings
        // come from Java objects.
        return nativeDefocus(srcImg.nativeInstance(), 0, 0, backColorCurve, canvasCurve, sigma, strength, amount);
    }
}
