/*
 * Wraps native image-effect routines behind static Java methods that check inputs, turn wrapper
 * objects into native handles, call the matching native function and pass its boolean result back.
 * Most effects come in two overloads: a NativeBitmap one that sends the bitmap's nativeInstance()
 * handle, and an android.graphics.Bitmap one that sends the Bitmap object itself to a separate
 * native entry. Optional FaceData and InterPoint inputs become handle 0 when null, so the native
 * side gets a long in every case. The skin-beauty overloads all end in four private workers, split
 * by bitmap kind and by the "same to iOS" variant. MteDict overloads read named keys and forward
 * the values as plain arguments.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * Declares no mutable fields, only the constants and the nested parameter holder at the end, so
 * calls share no Java-side state and need no setup order within this class.
 */
public class BeautyProcessor extends NativeBaseClass {

    /** for advance color */
    private static native boolean nativeAdvanceColor(long inBitmap, long faceData, float level);

    /**
     *
     * @param inBitmap image data
     * @param faceData face
     * @param level strength level
     * @return true if success.
     */
    public static boolean advanceColor(NativeBitmap inBitmap, FaceData faceData, float level) {
        // Unlike most effects here, face data is required: a null FaceData, or one whose
        // getFaceCount() is 0 or less, returns false and logs at error level without calling
        // native. With one detected face the count is 1 and the call proceeds.
        if (inBitmap == null || (faceData == null || faceData.getFaceCount() <= 0)) {
            NDebug.e(NDebug.TAG, "effectcore advanceColor bitmap or faceData is null");
            return false;
        }

        // The clock is read only after validation, so the logged time covers the native call.
        // System.currentTimeMillis is wall-clock time, so the figure is approximate and can be
        // skewed if the system clock changes mid-call.
        long time = System.currentTimeMillis();
        // The image and face data go across as the long handles from nativeInstance(); level is
        // passed unchanged with no clamping on this side.
        boolean result = nativeAdvanceColor(inBitmap.nativeInstance(), faceData.nativeInstance(), level);
        time = System.currentTimeMillis() - time;
        // Logs at info level with width*height, e.g. "effectcore advanceColor(1080*1440) use35
        // ms", so timings can be compared against image size.
        NDebug.i(NDebug.TAG, "effectcore advanceColor(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time + " ms");
        return result;
    }

    /** for simple beauty */
    private static native boolean nativeSimpleBeautyLevel(long inBitmap, float fvalue);

    /**
     * Float-strength variant of the simple beauty effect, as opposed to the int-level simpleBeauty
     * below. A null bitmap returns false and is logged at info, not error, level.
     */
    public static boolean simpleBeautyLevel(NativeBitmap inBitmap, float fvalue) {
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore simpleBeauty bitmap is null.");
            return false;
        }
        long time = System.currentTimeMillis();
        // fvalue goes to native as given; no range is enforced in Java.
        boolean result = nativeSimpleBeautyLevel(inBitmap.nativeInstance(), fvalue);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore simpleBeauty(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /** for simple beauty */
    private static native boolean nativeSimpleBeautyLevel_Bitmap(Bitmap inBitmap, float fvalue);

    /**
     * Bitmap overload: the Android Bitmap object itself is handed to a separate native entry
     * instead of a handle, so callers need no NativeBitmap wrapper.
     */
    public static boolean simpleBeautyLevel(Bitmap inBitmap, float fvalue) {
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore simpleBeauty bitmap is null.");
            return false;
        }
        long time = System.currentTimeMillis();
        // The same fvalue contract as the NativeBitmap overload applies; only the image transport
        // differs.
        boolean result = nativeSimpleBeautyLevel_Bitmap(inBitmap, fvalue);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore simpleBeauty(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /**
     * simple beauty
     */
    private static native boolean nativeSimpleBeauty(long inBitmap, int level);

    /**
     * Integer-level variant. DEFAULT_BEAUTY_LEVEL (4) and MAX_BEAUTY_LEVEL (7) are declared at the
     * end of this class, but level is not checked against them here, so out-of-range values reach
     * native unchanged.
     */
    public static boolean simpleBeauty(NativeBitmap inBitmap, int level) {
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore simpleBeauty bitmap is null.");
            return false;
        }
        long time = System.currentTimeMillis();
        // The native handle is read after the null check; calling nativeInstance() on a null
        // bitmap would throw a NullPointerException.
        boolean result = nativeSimpleBeauty(inBitmap.nativeInstance(), level);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore simpleBeauty(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /** for simple beauty */
    private static native boolean nativeSimpleBeauty_Bitmap(Bitmap inBitmap, int level);

    /**
     * Bitmap twin of simpleBeauty(NativeBitmap, int), with the same null handling and logging and
     * a different native entry.
     */
    public static boolean simpleBeauty(Bitmap inBitmap, int level) {
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore simpleBeauty bitmap is null.");
            return false;
        }
        long time = System.currentTimeMillis();
        boolean result = nativeSimpleBeauty_Bitmap(inBitmap, level);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore simpleBeauty(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /** for simple beauty extend */
    private static native boolean nativeSimpleBeautyExt(long inBitmap, int level, int area,
                                                       float thinBroaden, float thinRatio);

    /**
     *
     * @param inBitmap image data
     * @param level1 beauty level
     * @param level2 effect area
     * @param level3 thin face broaden
     * @param level4 thin face ratio
     * @return true if success.(result will be in inBitmap)
     */
    public static boolean simpleBeautyExt(NativeBitmap inBitmap, int level1, int level2, float level3, float level4) {
        // Only the bitmap is checked. The four numbers go through in order as beauty level, effect
        // area, thin-face broaden and thin-face ratio; the EFFECT_AREA_* constants at the end
        // carry the int values 0 and 1 under names matching the area argument.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore simpleBeautyExt bitmap is null.");
            return false;
        }
        long time = System.currentTimeMillis();
        // level2 is sent as the native "area" argument and level3/level4 as the two thin-face
        // floats; changing argument order here would silently swap meanings, since both pairs
        // share types.
        boolean result = nativeSimpleBeautyExt(inBitmap.nativeInstance(), level1, level2, level3, level4);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore simpleBeautyExt(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /**
     * Bitmap entry for the extended simple beauty, with the same argument order as
     * nativeSimpleBeautyExt.
     */
    private static native boolean nativeSimpleBeautyExt_Bitmap(Bitmap inBitmap, int level, int area,
                                                              float thinBroaden, float thinRatio);

    /**
     *
     * @param inBitmap image data
     * @param level1 beauty level
     * @param level2 effect area
     * @param level3 thin face broaden
     * @param level4 thin face ratio
     * @return true if success.(result will be in inBitmap)
     */
    public static boolean simpleBeautyExt(Bitmap inBitmap, int level1, int level2, float level3, float level4) {
        // Null-bitmap guard and timing match the NativeBitmap overload; results go to the Bitmap's
        // own native entry.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore simpleBeautyExt bitmap is null.");
            return false;
        }
        long time = System.currentTimeMillis();
        boolean result = nativeSimpleBeautyExt_Bitmap(inBitmap, level1, level2, level3, level4);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore simpleBeautyExt(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /** for color denoise */
    private static native boolean nativeRemoveColorDenoise(long inBitmap, int denoise, float lowClr);

    /**
     * Only the bitmap is required; denoise strength and lowClr go to native as given. Null input
     * logs at error level and returns false.
     */
    public static boolean removeColorDenoise(NativeBitmap inBitmap, int denoise, float lowClr) {
        if (inBitmap == null) {
            NDebug.e(NDebug.TAG, "effectcore advanceColor bitmap or faceData is null");
            return false;
        }
        long time = System.currentTimeMillis();
        boolean result = nativeRemoveColorDenoise(inBitmap.nativeInstance(), denoise, lowClr);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore advanceColor(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time + " ms");
        return result;
    }

    /**
     * Dictionary form: reads the denoise strength from the "nStrength" key and delegates, so a
     * null bitmap is still caught by the delegate. A null dict returns false with nothing logged.
     */
    public static boolean removeColorDenoise(NativeBitmap inBitmap, MteDict dict, float lowClr) {
        if (dict == null)
            return false;

        // The key is read with intValueForKey, so the dictionary must hold it under exactly
        // "nStrength" for the intended strength to be used.
        return removeColorDenoise(inBitmap, dict.intValueForKey("nStrength"), lowClr);
    }

    /** for scenario beautify */
    private static native boolean nativeScenarioBeautify(long inBitmap, long faceData, long interPoint,
                                                        int scenarioBit, float alpha);

    /**
     * scenario beautify
     */
    public static boolean scenarioBeautify(NativeBitmap inBitmap, FaceData faceData, InterPoint interPoint,
                                           int scenarioBit, float alpha) {
        // Only the image is mandatory; missing face data or contour points are sent as handle 0
        // instead of failing.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore scenarioBeautify bitmap is null.");
            return false;
        }
        // 0 is the placeholder handle for an absent FaceData or InterPoint; it is overwritten only
        // when the object is non-null.
        long faceDataNativeInstance = 0;
        long interPointNativeInstance = 0;
        long time = System.currentTimeMillis();
        if (faceData != null) {
            faceDataNativeInstance = faceData.nativeInstance();
        }
        if (interPoint != null) {
            interPointNativeInstance = interPoint.nativeInstance();
        }
        // scenarioBit and alpha are passed through untouched, so any bit combination a caller
        // builds is forwarded as is.
        boolean result = nativeScenarioBeautify(inBitmap.nativeInstance(), faceDataNativeInstance, interPointNativeInstance, scenarioBit, alpha);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore scenarioBeautify(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /** for scenario beautify */
    private static native boolean nativeScenarioBeautify_Bitmap(Bitmap inBitmap, long faceData, long interPoint,
                                                               int scenarioBit, float alpha);

    /**
     * scenario beautify
     */
    public static boolean scenarioBeautify(Bitmap inBitmap, FaceData faceData, InterPoint interPoint,
                                           int scenarioBit, float alpha) {
        // Bitmap twin of the scenario effect, with the same optional-input handling; its log tag
        // adds "_bitmap" so the two paths can be told apart in logs.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore scenarioBeautify_bitmap bitmap is null.");
            return false;
        }
        // As above, 0 handles stand for missing face data or contour points.
        long faceDataNativeInstance = 0;
        long interPointNativeInstance = 0;
        long time = System.currentTimeMillis();
        if (faceData != null) {
            faceDataNativeInstance = faceData.nativeInstance();
        }
        if (interPoint != null) {
            interPointNativeInstance = interPoint.nativeInstance();
        }
        // The Bitmap object goes straight to native while the optional inputs still go as handles.
        boolean result = nativeScenarioBeautify_Bitmap(inBitmap, faceDataNativeInstance, interPointNativeInstance, scenarioBit, alpha);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore scenarioBeautify_bitmap(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use"
                + time + " ms");
        return result;
    }

    /** for lazy beauty */
    private static native boolean nativeLazyBeauty(long inBitmap, float value);

    /**
     * lazy beauty
     */
    public static boolean lazyBeauty(NativeBitmap inBitmap, float value) {
        // Applies the lazy beauty effect with a single float value; only a null bitmap is
        // rejected.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore lazyBeauty bitmap is null.");
            return false;
        }
        long time = System.currentTimeMillis();
        // value is forwarded unchanged; the native boolean becomes this method's result.
        boolean result = nativeLazyBeauty(inBitmap.nativeInstance(), value);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore lazyBeauty(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /** for lazy beauty */
    private static native boolean nativeLazyBeauty_bitmap(Bitmap inBitmap, float value);

    /**
     * lazy beauty
     */
    public static boolean lazyBeauty(Bitmap inBitmap, float value) {
        // Bitmap twin of lazyBeauty, with the same checks and a separate native entry.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore lazyBeauty bitmap is null.");
            return false;
        }
        long time = System.currentTimeMillis();
        boolean result = nativeLazyBeauty_bitmap(inBitmap, value);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore lazyBeauty(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /**
     * auto contrast
     * @param level strength level
     */
    private static native boolean nativeAutoContrast(long inBitmap, float level, long faceData);

    /**
     * auto contrast
     * @param level strength level
     */
    public static boolean autoContrast(NativeBitmap inBitmap, float level) {
        // Face-less form: delegates with a null FaceData, which becomes handle 0 in the
        // three-argument overload.
        return autoContrast(inBitmap, level, null);
    }

    /**
     * auto contrast
     * @param level strength level
     */
    public static boolean autoContrast(NativeBitmap inBitmap, float level, FaceData faceData) {
        // A null bitmap fails early; faceData is optional, and when present its handle is passed
        // to native alongside the level.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore autoContrast bitmap is null.");
            return false;
        }
        long faceDataNativeInstance = 0;
        long time = System.currentTimeMillis();
        if (faceData != null) {
            faceDataNativeInstance = faceData.nativeInstance();
        }
        // Native argument order is bitmap, level, face handle, unlike several other calls here
        // where face data comes second; keep this order when editing.
        boolean result = nativeAutoContrast(inBitmap.nativeInstance(), level, faceDataNativeInstance);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore autoContrast(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /**
     * Bitmap entry for auto contrast, with the same argument order: bitmap, level, face handle.
     */
    private static native boolean nativeAutoContrast_bitmap(Bitmap inBitmap, float level, long faceData);

    /**
     * auto contrast
     * @param level strength level
     */
    public static boolean autoContrast(Bitmap inBitmap, float level) {
        // Delegates with null face data, so the native call receives a 0 face handle.
        return autoContrast(inBitmap, level, null);
    }

    /**
     * auto contrast
     * @param level strength level
     */
    public static boolean autoContrast(Bitmap inBitmap, float level, FaceData faceData) {
        // Same flow as the NativeBitmap version, with the Bitmap object sent directly.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore autoContrast bitmap is null.");
            return false;
        }
        long faceDataNativeInstance = 0;
        long time = System.currentTimeMillis();
        if (faceData != null) {
            faceDataNativeInstance = faceData.nativeInstance();
        }
        boolean result = nativeAutoContrast_bitmap(inBitmap, level, faceDataNativeInstance);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore autoContrast(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /**
     * Takes the five levels values as an int array instead of the LEVELS_PARAM object;
     * faceSkinSmooth builds that array.
     */
    private static native boolean nativeFaceBeauty(long inBitmap, long faceData, long outBmap, long interPoint,
                                                  boolean ambientLight, boolean soft, boolean oversea,
                                                  boolean onlyEyeShadow, float eyeShadowBeauty,
                                                  int[] levelParam, float thinFace, float enlargeFace);

    /**
     *美脸美肤
     * @param inBitmap 原图
     * @param faceData 人脸面板数据
     * @param outBmap 效果图
     * @param interPoint 内轮廓点，外轮廓点数据
     * @param ambientLight true为默认器材光, false为室内光。
     * @param soft true为轻度美肤, false为重度美肤。
     * @param oversea true为国际化，false为国内版。
     * @param onlyEyeShadow 只有美妆，无美肤效果。
     * @param eyeShadowBeauty 美妆。
     * @param levelParam 色调参数。
     * @param thinFace 瘦脸。
     * @param enlargeFace 大眼。
     */
    public static boolean faceSkinSmooth(NativeBitmap inBitmap, NativeBitmap outBmap, FaceData faceData, InterPoint interPoint,
                                         boolean ambientLight, boolean soft, boolean oversea,
                                         boolean onlyEyeShadow, float eyeShadowBeauty,
                                         LEVELS_PARAM levelParam, float thinFace, float enlargeFace) {
        // Handles default to 0 so that any of faceData, outBmap and interPoint may be null.
        long nativeInstance = 0;
        long outBmapNativeInstance = 0;
        long interPointNativeInstance = 0;

        // Unlike the other effects, a null input returns false with no log line, and the call
        // below is neither timed nor logged.
        if (inBitmap == null) {
            return false;
        }
        if (faceData != null) {
            nativeInstance = faceData.nativeInstance();
        }
        if (outBmap != null) {
            outBmapNativeInstance = outBmap.nativeInstance();
        }
        if (interPoint != null) {
            interPointNativeInstance = interPoint.nativeInstance();
        }
        // levelParam must be non-null because its fields are read directly here; a null one throws
        // a NullPointerException. The array layout is fixed by index: with default LEVELS_PARAM
        // values it is {0, 255, 0, 100, 255}.
        int[] levels = new int[5];
        levels[0] = levelParam.nOutputShadow;
        levels[1] = levelParam.nOutputHighlight;
        levels[2] = levelParam.nInputShadow;
        levels[3] = levelParam.nGamma;
        levels[4] = levelParam.nInputHighlight;

        // outBmap's handle is passed separately from inBitmap, so the result can go to a second
        // image; with a null outBmap the native side gets 0 for it.
        return nativeFaceBeauty(inBitmap.nativeInstance(), nativeInstance, outBmapNativeInstance, interPointNativeInstance,
                ambientLight, soft, oversea, onlyEyeShadow, eyeShadowBeauty, levels, thinFace, enlargeFace);
    }

    /**
     * Shared native entry for the non-iOS-variant NativeBitmap skin beauty; all seven tuning
     * values after level are positional.
     */
    private static native boolean nativeSkinBeauty(long inBitmap, long faceData, long interPoint,
                                                  boolean ambientLight, float level,
                                                  int phoneType, boolean isFaceMask,
                                                  boolean bAbroad,
                                                  boolean isForceCloseAutoContrast,
                                                  boolean isForceCloseInnerSkinTune,
                                                  boolean bAutoCleanFleck);

    /**
     * Reads eight settings from the dictionary: seven are forwarded, and the eighth,
     * alphaMixIsSameToiOS, chooses between the two private workers. A null dict is logged at error
     * level and returns false before the bitmap is looked at.
     */
    public static boolean skinBeauty(NativeBitmap inBitmap, FaceData faceData, InterPoint interPoint, MteDict dict, float level) {
        if (dict == null) {
            NDebug.e("skinBeauty failed, ERROR: dict is null.");
            return false;
        }

        // Each setting is read by exact key name with booleanValueForKey or intValueForKey; a
        // renamed key in the dictionary would no longer reach these variables.
        boolean ambientLight = dict.booleanValueForKey("ambientLight");
        int phoneType = dict.intValueForKey("phoneType");
        boolean isFaceMask = dict.booleanValueForKey("isFaceMask");
        boolean bAbroad = dict.booleanValueForKey("bAbroad");
        boolean isForceCloseAutoContrast = dict.booleanValueForKey("isForceCloseAutoContrast");
        boolean isForceCloseInnerSkinTune = dict.booleanValueForKey("isForceCloseInnerSkinTune");
        boolean bAutoCleanFleck = dict.booleanValueForKey("bAutoCleanFleck");
        boolean alphaMixIsSameToiOS = dict.booleanValueForKey("alphaMixIsSameToiOS");

        // Logs every value read so the native call's inputs can be checked against the dictionary.
        NDebug.i("info: skinBeauty parameters: ambientLight = "+ambientLight + "; phoneType = "+phoneType+"; isFaceMask = "+
                isFaceMask + "; bAbroad = "+bAbroad+"; isForceCloseAutoContrast = "+isForceCloseAutoContrast+
                "; isForceCloseInnerSkinTune = "+isForceCloseInnerSkinTune+"; bAutoCleanFleck = "+bAutoCleanFleck+
                "; alphaMixIsSameToiOS = "+alphaMixIsSameToiOS);

        // Example: alphaMixIsSameToiOS true sends all values to the iOS-variant worker; false
        // falls through to the standard worker below with identical arguments.
        if (alphaMixIsSameToiOS) {
            return skinBeautySameToiOS(inBitmap, faceData, interPoint, ambientLight, level, phoneType,
                    isFaceMask, bAbroad, isForceCloseAutoContrast, isForceCloseInnerSkinTune, bAutoCleanFleck);
        }

        // Calls the private eleven-argument overload, which does the null check, handle conversion
        // and timing.
        return skinBeauty(inBitmap, faceData, interPoint, ambientLight, level, phoneType, isFaceMask,
                bAbroad, isForceCloseAutoContrast, isForceCloseInnerSkinTune, bAutoCleanFleck);
    }

    /**
     * Shortest NativeBitmap form: isFaceMask defaults to false.
     */
    public static boolean skinBeauty(NativeBitmap inBitmap, FaceData faceData, InterPoint interPoint, boolean ambientLight, float level) {
        return skinBeauty(inBitmap, faceData, interPoint, ambientLight, level, false);
    }

    /**
     * skin beauty
     * @param ambientLight bright light or not
     * @param level strength level
     * @param isFaceMask whether is face mask.
     */
    public static boolean skinBeauty(NativeBitmap inBitmap, FaceData faceData, InterPoint interPoint, boolean ambientLight, float level, boolean isFaceMask) {
        // phoneType 0 equals TYPE_PHONE_CUSTOM, and the four remaining flags are false, so only
        // ambientLight, level and isFaceMask vary from this entry.
        return skinBeauty(inBitmap, faceData, interPoint, ambientLight, level, 0, isFaceMask, false, false, false, false);
    }

    /**
     * skin beauty
     * @param ambientLight bright light or not
     * @param level strength level
     * @param isFaceMask whether is face mask.
     */
    private static boolean skinBeauty(NativeBitmap inBitmap, FaceData faceData, InterPoint interPoint, boolean ambientLight, float level,
                                      int phoneType, boolean isFaceMask, boolean bAbroad,
                                      boolean isForceCloseAutoContrast, boolean isForceCloseInnerSkinTune,
                                      boolean bAutoCleanFleck) {
        // Worker reached by every NativeBitmap skinBeauty path that does not take the iOS variant;
        // the bitmap check happens here, after any dictionary parsing done by the caller.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore skinBeauty bitmap is null.");
            return false;
        }
        // Face data and contour points are optional and sent as 0 when absent.
        long nativeInstance = 0;
        long interPointNativeInstance = 0;
        long time = System.currentTimeMillis();
        if (faceData != null) {
            nativeInstance = faceData.nativeInstance();
        }
        if (interPoint != null) {
            interPointNativeInstance = interPoint.nativeInstance();
        }
        // Arguments go in the exact order of nativeSkinBeauty; the booleans are positional, so
        // swapping two of them would compile and silently change behaviour.
        boolean result = nativeSkinBeauty(inBitmap.nativeInstance(), nativeInstance,
                interPointNativeInstance, ambientLight, level, phoneType, isFaceMask, bAbroad,
                isForceCloseAutoContrast, isForceCloseInnerSkinTune, bAutoCleanFleck);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore skinBeauty(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /**
     * iOS-variant native entry with the same argument list as nativeSkinBeauty.
     */
    private static native boolean nativeSkinBeautySameToiOS(long inBitmap, long faceData, long interPoint,
                                                           boolean ambientLight, float level,
                                                           int phoneType, boolean isFaceMask,
                                                           boolean bAbroad,
                                                           boolean isForceCloseAutoContrast,
                                                           boolean isForceCloseInnerSkinTune,
                                                           boolean bAutoCleanFleck);


    /**
     * Same structure as the private skinBeauty worker; the only difference is that it calls
     * nativeSkinBeautySameToiOS.
     */
    private static boolean skinBeautySameToiOS(NativeBitmap inBitmap, FaceData faceData, InterPoint interPoint, boolean ambientLight, float level,
                                               int phoneType, boolean isFaceMask, boolean bAbroad,
                                               boolean isForceCloseAutoContrast, boolean isForceCloseInnerSkinTune,
                                               boolean bAutoCleanFleck) {
        // Rejects a null bitmap; the log text is shared with the standard worker, so the two paths
        // cannot be told apart by this message.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore skinBeauty bitmap is null.");
            return false;
        }
        long nativeInstance = 0;
        long interPointNativeInstance = 0;
        long time = System.currentTimeMillis();
        if (faceData != null) {
            nativeInstance = faceData.nativeInstance();
        }
        if (interPoint != null) {
            interPointNativeInstance = interPoint.nativeInstance();
        }
        // Optional inputs arrive as 0 handles exactly as in the standard worker.
        boolean result = nativeSkinBeautySameToiOS(inBitmap.nativeInstance(), nativeInstance,
                interPointNativeInstance, ambientLight, level, phoneType, isFaceMask, bAbroad,
                isForceCloseAutoContrast, isForceCloseInnerSkinTune, bAutoCleanFleck);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore skinBeauty(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /**
     * Bitmap form of the iOS-variant native entry, called only by skinBeautySameToiOSBitmap.
     */
    private static native boolean nativeSkinBeautySameToiOS_bitmap(Bitmap inBitmap, long faceData, long interPoint,
                                                                 boolean ambientLight, float level,
                                                                 int phoneType, boolean isFaceMask,
                                                                 boolean bAbroad,
                                                                 boolean isForceCloseAutoContrast,
                                                                 boolean isForceCloseInnerSkinTune,
                                                                 boolean bAutoCleanFleck);

    /**
     * Bitmap form of the standard native skin beauty, called only by skinBeautyBitmap.
     */
    private static native boolean nativeSkinBeauty_bitmap(Bitmap inBitmap, long faceData, long interPoint,
                                                         boolean ambientLight, float level,
                                                         int phoneType, boolean isFaceMask,
                                                         boolean bAbroad,
                                                         boolean isForceCloseAutoContrast,
                                                         boolean isForceCloseInnerSkinTune,
                                                         boolean bAutoCleanFleck);

    /**
     * Bitmap form with isFaceMask defaulting to false via the six-argument overload.
     */
    public static boolean skinBeauty(Bitmap inBitmap, FaceData faceData, InterPoint interPoint, boolean ambientLight, float level) {
        return skinBeauty(inBitmap, faceData, interPoint, ambientLight, level, false);
    }

    /**
     * Bitmap twin of the dictionary overload: same keys, same null-dict handling, and
     * alphaMixIsSameToiOS again picks the worker.
     */
    public static boolean skinBeauty(Bitmap inBitmap, FaceData faceData, InterPoint interPoint, MteDict dict, float level) {
        if (dict == null) {
            NDebug.e("skinBeauty failed, ERROR: dict is null.");
            return false;
        }

        // Key names must match the NativeBitmap dictionary overload for both image types to be
        // configured from one dictionary.
        boolean ambientLight = dict.booleanValueForKey("ambientLight");
        int phoneType = dict.intValueForKey("phoneType");
        boolean isFaceMask = dict.booleanValueForKey("isFaceMask");
        boolean bAbroad = dict.booleanValueForKey("bAbroad");
        boolean isForceCloseAutoContrast = dict.booleanValueForKey("isForceCloseAutoContrast");
        boolean isForceCloseInnerSkinTune = dict.booleanValueForKey("isForceCloseInnerSkinTune");
        boolean bAutoCleanFleck = dict.booleanValueForKey("bAutoCleanFleck");
        boolean alphaMixIsSameToiOS = dict.booleanValueForKey("alphaMixIsSameToiOS");

        NDebug.i("info: skinBeauty parameters: ambientLight = "+ambientLight + "; phoneType = "+phoneType+"; isFaceMask = "+
                isFaceMask + "; bAbroad = "+bAbroad+"; isForceCloseAutoContrast = "+isForceCloseAutoContrast+
                "; isForceCloseInnerSkinTune = "+isForceCloseInnerSkinTune+"; bAutoCleanFleck = "+bAutoCleanFleck+
                "; alphaMixIsSameToiOS = "+alphaMixIsSameToiOS);

        // true goes to skinBeautySameToiOSBitmap, false to skinBeautyBitmap, with the same seven
        // forwarded values.
        if (alphaMixIsSameToiOS) {
            return skinBeautySameToiOSBitmap(inBitmap, faceData, interPoint, ambientLight, level, phoneType,
                    isFaceMask, bAbroad, isForceCloseAutoContrast, isForceCloseInnerSkinTune, bAutoCleanFleck);
        }

        return skinBeautyBitmap(inBitmap, faceData, interPoint, ambientLight, level, phoneType, isFaceMask,
                bAbroad, isForceCloseAutoContrast, isForceCloseInnerSkinTune, bAutoCleanFleck);
    }

    /**
     * phoneType 0 and all extra flags false, mirroring the NativeBitmap six-argument overload.
     */
    public static boolean skinBeauty(Bitmap inBitmap, FaceData faceData, InterPoint interPoint, boolean ambientLight, float level, boolean isFaceMask) {
        return skinBeautyBitmap(inBitmap, faceData, interPoint, ambientLight, level, 0, isFaceMask, false, false, false, false);
    }


    /**
     * skin beauty
     * @param ambientLight bright light or not
     * @param level strength level
     * @param isFaceMask whether is face mask.
     */
    private static boolean skinBeautyBitmap(Bitmap inBitmap, FaceData faceData, InterPoint interPoint, boolean ambientLight, float level,
                                            int phoneType, boolean isFaceMask, boolean bAbroad,
                                            boolean isForceCloseAutoContrast, boolean isForceCloseInnerSkinTune,
                                            boolean bAutoCleanFleck) {
        // Worker for the standard Bitmap path; the null check, 0-handle defaults and timing follow
        // the NativeBitmap worker.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore skinBeautyBitmap bitmap is null.");
            return false;
        }
        long nativeInstance = 0;
        long interPointNativeInstance = 0;
        long time = System.currentTimeMillis();
        if (faceData != null) {
            nativeInstance = faceData.nativeInstance();
        }

        if (interPoint != null) {
            interPointNativeInstance = interPoint.nativeInstance();
        }

        // The Bitmap object goes directly; face and contour data still go as handles.
        boolean result = nativeSkinBeauty_bitmap(inBitmap, nativeInstance,
                interPointNativeInstance, ambientLight, level, phoneType, isFaceMask, bAbroad,
                isForceCloseAutoContrast, isForceCloseInnerSkinTune, bAutoCleanFleck);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore skinBeautyBitmap(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }


    /**
     * international skin beauty
     * @param abroad 0 is China, any other value is abroad
     * @param level strength level
     */
    public static boolean skinBeautyInternational(NativeBitmap inBitmap, FaceData faceData, InterPoint interPoint, int abroad, float level) {
        // The int flag is reduced to a boolean with abroad != 0, so 1 or 2 both mean abroad and 0
        // does not; ambientLight, isFaceMask and the other flags are fixed to false.
        return skinBeauty(inBitmap, faceData, interPoint, false, level, 0, false, abroad != 0, false, false, false);
    }

    /**
     * international skin beauty
     *
     * @param abroad 0 is China, any other value is abroad
     * @param level strength level
     */
    public static boolean skinBeautyInternational(Bitmap inBitmap, FaceData faceData, InterPoint interPoint, int abroad, float level) {
        // Bitmap twin; the same abroad != 0 conversion goes to the standard Bitmap worker.
        return skinBeautyBitmap(inBitmap, faceData, interPoint, false, level, 0, false, abroad != 0, false, false, false);
    }

    /**
     * International skin beauty with face mask and same to iOS.
     *
     * @param abroad 0 is China, any other value is abroad
     * @param isFaceMask whether is a face mask.
     * @param level strength level
     */
    public static boolean skinBeautySameToiOS(NativeBitmap inBitmap, FaceData faceData, InterPoint interPoint, int abroad, boolean isFaceMask, boolean isForceCloseAutoContrast, float level) {
        // Public form with seven parameters; Java picks it over the private eleven-argument
        // overload by parameter count. Only isFaceMask, abroad and isForceCloseAutoContrast are
        // caller-set; inner skin tune and fleck cleaning stay false.
        return skinBeautySameToiOS(inBitmap, faceData, interPoint, false, level, 0,
                isFaceMask, abroad != 0, isForceCloseAutoContrast, false, false);
    }

    /**
     * International skin beauty with face mask and same to iOS.
     *
     * @param abroad 0 is China, any other value is abroad
     * @param isFaceMask whether is a face mask.
     * @param level strength level
     */
    public static boolean skinBeautySameToiOS(Bitmap inBitmap, FaceData faceData, InterPoint interPoint, int abroad, boolean isFaceMask, boolean isForceCloseAutoContrast, float level) {
        // Bitmap twin, ending in skinBeautySameToiOSBitmap.
        return skinBeautySameToiOSBitmap(inBitmap, faceData, interPoint, false, level, 0,
                isFaceMask, abroad != 0, isForceCloseAutoContrast, false, false);
    }

    /**
     * all parameters skin beauty
     * @param ambientLight bright light or not
     * @param level strength level
     * @param isFaceMask is a face mask.
     * @param bAbroad is abroad.
     */
    public static boolean skinBeuatyAllParameters(NativeBitmap inBitmap, FaceData faceData, InterPoint interPoint, boolean ambientLight, float level,
                                                  int phoneType, boolean isFaceMask,
                                                  boolean bAbroad,
                                                  boolean isForceCloseAutoContrast,
                                                  boolean isForceCloseInnerSkinTune,
                                                  boolean bAutoCleanFleck) {
        // Exposes the private NativeBitmap worker with every argument caller-supplied and no
        // defaults applied.
        return skinBeauty(inBitmap, faceData, interPoint, ambientLight, level, phoneType, isFaceMask,
                bAbroad, isForceCloseAutoContrast, isForceCloseInnerSkinTune, bAutoCleanFleck);
    }

    /**
     * all parameters skin beauty
     * @param ambientLight bright light or not
     * @param level strength level
     * @param isFaceMask is a face mask.
     * @param bAbroad is abroad.
     */
    public static boolean skinBeuatyAllParameters(Bitmap inBitmap, FaceData faceData, InterPoint interPoint, boolean ambientLight, float level,
                                                  int phoneType, boolean isFaceMask,
                                                  boolean bAbroad,
                                                  boolean isForceCloseAutoContrast,
                                                  boolean isForceCloseInnerSkinTune,
                                                  boolean bAutoCleanFleck) {
        // Bitmap form, forwarding everything to skinBeautyBitmap.
        return skinBeautyBitmap(inBitmap, faceData, interPoint, ambientLight, level, phoneType, isFaceMask,
                bAbroad, isForceCloseAutoContrast, isForceCloseInnerSkinTune, bAutoCleanFleck);
    }

    /**
     * all parameters skin beauty same to iOS
     * @param ambientLight bright light or not
     * @param level strength level
     * @param isFaceMask is a face mask.
     * @param bAbroad is abroad.
     */
    public static boolean skinBeuatySameToiOSAllParameters(NativeBitmap inBitmap, FaceData faceData, InterPoint interPoint, boolean ambientLight, float level,
                                                           int phoneType, boolean isFaceMask,
                                                           boolean bAbroad,
                                                           boolean isForceCloseAutoContrast,
                                                           boolean isForceCloseInnerSkinTune,
                                                           boolean bAutoCleanFleck) {
        // Public access to the private iOS-variant NativeBitmap worker with all arguments
        // supplied.
        return skinBeautySameToiOS(inBitmap, faceData, interPoint, ambientLight, level, phoneType, isFaceMask,
                bAbroad, isForceCloseAutoContrast, isForceCloseInnerSkinTune, bAutoCleanFleck);
    }

    /**
     * all parameters skin beauty same to iOS
     * @param ambientLight bright light or not
     * @param level strength level
     * @param isFaceMask is a face mask.
     * @param bAbroad is abroad.
     */
    public static boolean skinBeuatySameToiOSAllParameters(Bitmap inBitmap, FaceData faceData, InterPoint interPoint, boolean ambientLight, float level,
                                                           int phoneType, boolean isFaceMask,
                                                           boolean bAbroad,
                                                           boolean isForceCloseAutoContrast,
                                                           boolean isForceCloseInnerSkinTune,
                                                           boolean bAutoCleanFleck) {
        // Bitmap form, forwarding everything to skinBeautySameToiOSBitmap.
        return skinBeautySameToiOSBitmap(inBitmap, faceData, interPoint, ambientLight, level, phoneType,
                isFaceMask, bAbroad, isForceCloseAutoContrast, isForceCloseInnerSkinTune, bAutoCleanFleck);
    }

    /**
     * Worker for the iOS-variant Bitmap path; the only difference from skinBeautyBitmap is the
     * native entry called.
     */
    private static boolean skinBeautySameToiOSBitmap(Bitmap inBitmap, FaceData faceData, InterPoint interPoint, boolean ambientLight, float level,
                                                     int phoneType, boolean isFaceMask, boolean bAbroad,
                                                     boolean isForceCloseAutoContrast, boolean isForceCloseInnerSkinTune,
                                                     boolean bAutoCleanFleck) {
        // Shares its log message with skinBeautyBitmap.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore skinBeautyBitmap bitmap is null.");
            return false;
        }
        long nativeInstance = 0;
        long interPointNativeInstance = 0;
        long time = System.currentTimeMillis();
        if (faceData != null) {
            nativeInstance = faceData.nativeInstance();
        }

        if (interPoint != null) {
            interPointNativeInstance = interPoint.nativeInstance();
        }

        // Argument order matches nativeSkinBeautySameToiOS_bitmap exactly; the booleans are
        // positional.
        boolean result = nativeSkinBeautySameToiOS_bitmap(inBitmap, nativeInstance,
                interPointNativeInstance, ambientLight, level, phoneType, isFaceMask, bAbroad,
                isForceCloseAutoContrast, isForceCloseInnerSkinTune, bAutoCleanFleck);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore skinBeautyBitmap(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }


    /** skinColorAdjust */
    private static native boolean nativeSkinColorAdjust(long inBitmap, float level);

    /**
     * skin color adjust
     * @param level strength level
     */
    public static boolean skinColorAdjust(NativeBitmap inBitmap, float level) {
        // Needs only the image and a level; no face data is involved.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore skinColorAdjust bitmap is null.");
            return false;
        }
        long time = System.currentTimeMillis();
        // The level is forwarded unchanged.
        boolean result = nativeSkinColorAdjust(inBitmap.nativeInstance(), level);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore skinColorAdjust(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /**
     * Native lighten entry for Bitmap; face handle before threshold, then level.
     */
    private static native boolean nativeSkinLighten_bitmap(Bitmap inBitmap, long faceData, int darkThreshold, float level);

    /**
     * skin lighten
     * @param darkThreshold dark threshold
     * @param level strength level
     */
    public static boolean skinLighten(Bitmap inBitmap, FaceData faceData, int darkThreshold, float level) {
        // Face data is optional and goes as 0 when null; darkThreshold and level are not
        // range-checked here.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore skinBeauty bitmap is null.");
            return false;
        }
        long nativeInstance = 0;
        long time = System.currentTimeMillis();
        if (faceData != null) {
            nativeInstance = faceData.nativeInstance();
        }
        // The Bitmap object and threshold go straight to native.
        boolean result = nativeSkinLighten_bitmap(inBitmap, nativeInstance, darkThreshold, level);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore skinBeauty(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /**
     * Reads darkThreshold from the "darkThreshold" key and delegates; a null dict returns false
     * without logging.
     */
    public static boolean skinLighten(Bitmap inBitmap, FaceData faceData, MteDict dict, float level) {
        if (dict == null)
            return false;

        int darkThreshold = dict.intValueForKey("darkThreshold");
        return skinLighten(inBitmap, faceData, darkThreshold, level);
    }

    /**
     * NativeBitmap form of the lighten entry, with the same argument order.
     */
    private static native boolean nativeSkinLighten(long inBitmap, long faceData, int darkThreshold, float level);

    /**
     * skin lighten
     * @param darkThreshold dark threshold
     * @param level strength level
     */
    public static boolean skinLighten(NativeBitmap inBitmap, FaceData faceData, int darkThreshold, float level) {
        // Same flow as the Bitmap overload, sending the bitmap's handle instead.
        if (inBitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore skinBeauty bitmap is null.");
            return false;
        }
        long nativeInstance = 0;
        long time = System.currentTimeMillis();
        if (faceData != null) {
            nativeInstance = faceData.nativeInstance();
        }
        boolean result = nativeSkinLighten(inBitmap.nativeInstance(), nativeInstance, darkThreshold, level);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore skinBeauty(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time
                + " ms");
        return result;
    }

    /**
     * Dictionary form for NativeBitmap; the key name matches the Bitmap dictionary overload.
     */
    public static boolean skinLighten(NativeBitmap inBitmap, FaceData faceData, MteDict dict, float level) {
        if (dict == null)
            return false;

        int darkThreshold = dict.intValueForKey("darkThreshold");
        return skinLighten(inBitmap, faceData, darkThreshold, level);
    }

    private static native boolean nativeSkinWhitening(long inBitmap, float level);

    /**
     * skin whitening
     * @param level strength
     */
    public static boolean skinWhitening(NativeBitmap inBitmap, float level) {
        // Rejects a null bitmap and logs at error level; otherwise the level goes directly to
        // native.
        if (inBitmap == null) {
            NDebug.e(NDebug.TAG, "effectcore skinWhitening bitmap is null");
            return false;
        }

        long time = System.currentTimeMillis();
        boolean result = nativeSkinWhitening(inBitmap.nativeInstance(), level);
        time = System.currentTimeMillis() - time;
        NDebug.i(NDebug.TAG, "effectcore skinWhitening(" + inBitmap.getWidth() + "*" + inBitmap.getHeight() + ") use" + time + " ms");
        return result;
    }


    /**
     * 结构体定义
     */
    static public class LEVELS_PARAM {
        /**
         * Values are sent to native by faceSkinSmooth in declaration order: index 0 this field,
         * then 1 nOutputHighlight, 2 nInputShadow, 3 nGamma, 4 nInputHighlight.
         */
        public int nOutputShadow = 0;
        /**
         * A fresh instance packs to {0, 255, 0, 100, 255}; callers change individual fields before
         * passing it.
         */
        public int nOutputHighlight = 255;
        public int nInputShadow = 0;
        public int nGamma = 100;
        public int nInputHighlight = 255;
    };

    /* enum define */
    public static final int TYPE_PHONE_CUSTOM = 0;

    /**
     * Constants for the int level of simpleBeauty; no method in this class checks or clamps
     * against them.
     */
    public static final int DEFAULT_BEAUTY_LEVEL = 4;
    public static final int MAX_BEAUTY_LEVEL = 7;

    /**
     * Int values for the area argument of simpleBeautyExt, matching the native parameter named
     * area.
     */
    public static final int EFFECT_AREA_Asian       = 0; // Asian
    public static final int EFFECT_AREA_European    = 1; // European
}
