/*
 * Applies a one-call enhancement chosen by a scenario code, to an Android Bitmap or a
 * NativeBitmap. For the person scenario with at least one face and an InterPoint, it slims the
 * face at the given level and then runs lazyBeauty at strength 1. Every other case sends the code
 * and level to the native smart filter. Both overloads log the elapsed time.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class SmartBeautyProcessor extends NativeBaseClass {
    private static native boolean nativeSmartFilter_bitmap(Bitmap bitmap, int mask, float level);

    private static native boolean nativeSmartFilter(long nativeInstance, int mask, float level);

    /**
     * Scenario codes passed as mask. Only SCENARIO_PERSON is tested in Java; the other codes go
     * straight to native code.
     */
    public static final int SCENARIO_NONE = 0;//不使用智能美图
    public static final int SCENARIO_AUTO = 1;//依据程序判断，采纳相应的场景方案
    public static final int SCENARIO_PERSON = 2;//人像场景
    public static final int SCENARIO_FOOD = 3;//美食场景
    public static final int SCENARIO_STILL = 4;//静物场景
    public static final int SCENARIO_SCENE = 5;//风景场景

    public final int SCENARIO_DEFOG = 6;//去雾


    public static boolean smartBeauty(Bitmap bitmap, FaceData data, InterPoint point, int mask, float level) {
        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore smartBeauty bitmap is null.");
            return false;
        }

        boolean result = false;
        long startTime = System.currentTimeMillis();
        if (bitmap != null) {
            // Person without any face or point uses the native filter like the other scenarios.
            if (mask == SCENARIO_PERSON
                && data != null && data.getFaceCount() > 0
                && point != null) {
                // The slimming call's return value is not kept, so result reports lazyBeauty
                // alone.
                FaceSlimProcessor.autoSlimFace(bitmap, point, level, 0);
                result = BeautyProcessor.lazyBeauty(bitmap, 1f);
            } else {
                result = nativeSmartFilter_bitmap(bitmap, mask, level);
            }
        }

        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore simpleBeauty(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");

        return result;
    }


    public static boolean smartBeauty(NativeBitmap bitmap, FaceData data, InterPoint point, int mask, float level) {
        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore smartBeauty bitmap is null.");
            return false;
        }

        boolean result = false;
        long startTime = System.currentTimeMillis();
        if (bitmap != null) {
            // Same branching as the Bitmap overload; only the native fallback differs, receiving
            // the NativeBitmap handle.
            if (mask == SCENARIO_PERSON
                && data != null && data.getFaceCount() > 0
                && point != null) {
                FaceSlimProcessor.autoSlimFace(bitmap, point, level, 0);
                result = BeautyProcessor.lazyBeauty(bitmap, 1f);
            } else {
                result = nativeSmartFilter(bitmap.nativeInstance(), mask, level);
            }
        }

        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore simpleBeauty(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (endTime - startTime) + " ms");

        return result;
    }

}
