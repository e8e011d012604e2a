/*
 * Two overloads forward an image, face points and a factor to native nose processing. One passes
 * the Android Bitmap itself, and the other passes a NativeBitmap handle. Both log an error and
 * return false when the image or point object is null. Otherwise they time the native call and log
 * the dimensions and elapsed milliseconds at debug level under the "nosedev" tag.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class MteNoseBeautyProcessor extends NativeBaseClass {

    /**
     * 美鼻处理
     */
    public static boolean zoomWingOfNose(Bitmap bmp, InterPoint facePoint, float factor) {
        if (bmp == null || facePoint == null) {
            NDebug.e("ERROR:MteNoseBeautyProcessor zoomWingOfNose bitmap  is null or no face point");
            return false;
        }
        long beginTime = System.currentTimeMillis();
        // factor reaches native unchanged, with no range check on this side.
        boolean result = nativeZoomWingOfNose_bitmap(bmp, facePoint.nativeInstance(), factor);
        long endTime = System.currentTimeMillis();
        NDebug.d("nosedev", "MteNoseBeautyProcessor zoomWingOfNose (" + bmp.getWidth() + "," + bmp.getHeight() + ") use " + (endTime - beginTime) + "ms");
        return result;
    }


    /**
     * 美鼻处理
     */
    public static boolean zoomWingOfNose(NativeBitmap srcb, InterPoint fp, float factor) {
        // The guard is needed before nativeInstance() is called on either object, and it makes a
        // null input return false instead of throwing.
        if (srcb == null || fp == null) {
            NDebug.e("ERROR:MteNoseBeautyProcessor zoomWingOfNose bitmap  is null or no face point");
            return false;
        }
        long beginTime = System.currentTimeMillis();
        boolean result = nativeZoomWingOfNose(srcb.nativeInstance(), fp.nativeInstance(), factor);
        long endTime = System.currentTimeMillis();
        NDebug.d("nosedev", "MteNoseBeautyProcessor zoomWingOfNose (" + srcb.getWidth() + "," + srcb.getHeight() + ") use " + (endTime - beginTime) + "ms");
        return result;
    }

    private native static boolean nativeZoomWingOfNose(long img_ptr, long fp, float factor);

    private native static boolean nativeZoomWingOfNose_bitmap(Bitmap bmp, long fp_ptr, float factor);
}
