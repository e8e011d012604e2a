/*
 * Wraps native routines for 3D facial-feature adjustment, 3D face highlighting and a nose
 * highlight/shadow effect. Each public method takes an image, either an Android Bitmap or a
 * NativeBitmap passed as its native handle, plus optional FaceData and InterPoint. A null FaceData
 * or InterPoint is passed to native code as handle 0. A null image yields false and a log line
 * without any native call. Otherwise the native call is timed, its duration is logged with the
 * image size, and the native boolean is returned.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class FacialFeature3DProcessor extends NativeBaseClass
{
    public static boolean facialFeature3D(Bitmap bitmap, FaceData face, InterPoint interPoint, float noselift)
    {
        if (bitmap != null)
        {
            long start_time = System.currentTimeMillis();
            // Null face or interPoint are sent as 0 rather than rejected, so a call with only a
            // bitmap still reaches native code.
            boolean result = nativeFacialFeature3D_bitmap(bitmap, face == null ? 0 : face.nativeInstance(), interPoint == null ? 0 : interPoint.nativeInstance(), noselift);
            long end_time = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore facialFeature3D(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (end_time - start_time) + " ms");
            return  result;
        }
        NDebug.i(NDebug.TAG, "effectcore facialFeature3D bitmap is null.");
        return false;
    }

    /**
     * Same flow as the Bitmap overload, passing the NativeBitmap's native handle.
     */
    public static boolean facialFeature3D(NativeBitmap bitmap, FaceData face, InterPoint interPoint, float noselift)
    {
        if (bitmap != null)
        {
            long start_time = System.currentTimeMillis();
            boolean result = nativeFacialFeature3D(bitmap.nativeInstance(), face == null ? 0 : face.nativeInstance(), interPoint == null ? 0 : interPoint.nativeInstance(), noselift);
            long end_time = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore facialFeature3D(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (end_time - start_time) + " ms");
            return  result;
        }
        NDebug.i(NDebug.TAG, "effectcore facialFeature3D bitmap is null.");
        return false;
    }
    
    /**
     * Routes to the deprecated native routine while keeping the same null handling and timing as
     * facialFeature3D.
     */
    public static boolean facialFeature3DDeprecated(Bitmap bitmap, FaceData face, InterPoint interPoint, float noselift)
    {
        if (bitmap != null)
        {
            long start_time = System.currentTimeMillis();
            boolean result = nativeFacialFeature3DDeprecated_bitmap(bitmap, face == null ? 0 : face.nativeInstance(), interPoint == null ? 0 : interPoint.nativeInstance(), noselift);
            long end_time = System.currentTimeMillis();
            // The log text is identical to facialFeature3D, so timing lines do not show which
            // routine ran.
            NDebug.i(NDebug.TAG, "effectcore facialFeature3D(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (end_time - start_time) + " ms");
            return  result;
        }
        NDebug.i(NDebug.TAG, "effectcore facialFeature3D bitmap is null.");
        return false;
    }
    
    /**
     * NativeBitmap counterpart of the deprecated routine, with the same shared log label.
     */
    public static boolean facialFeature3DDeprecated(NativeBitmap bitmap, FaceData face, InterPoint interPoint, float noselift)
    {
        if (bitmap != null)
        {
            long start_time = System.currentTimeMillis();
            boolean result = nativeFacialFeature3DDeprecated(bitmap.nativeInstance(), face == null ? 0 : face.nativeInstance(), interPoint == null ? 0 : interPoint.nativeInstance(), noselift);
            long end_time = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore facialFeature3D(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (end_time - start_time) + " ms");
            return  result;
        }
        NDebug.i(NDebug.TAG, "effectcore facialFeature3D bitmap is null.");
        return false;
    }

    /**
     * Only nativeBitmap is checked for null; bitmap is forwarded as given alongside the native
     * handle, and the logged size comes from nativeBitmap.
     */
    public static boolean highLightFace3D(NativeBitmap nativeBitmap, Bitmap bitmap, FaceData face, InterPoint interPoint, int type, float strength)
    {
        if (nativeBitmap == null)
        {
            // Logged at error level, unlike the info-level null messages of the facialFeature3D
            // methods.
            NDebug.e(NDebug.TAG, "effectcore highLightFace3D bitmap is null.");
            return false;
        }

        long start_time = System.currentTimeMillis();
        boolean result = nativeHighLightFace3D(nativeBitmap.nativeInstance(), bitmap, face == null ? 0 : face.nativeInstance(),
                interPoint == null ? 0 : interPoint.nativeInstance(), type, strength);
        long end_time = System.currentTimeMillis();

        NDebug.i(NDebug.TAG, "effectcore highLightFace3D(" +
                nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" +
                (end_time - start_time) + " ms");
        return  result;
    }


    private static native boolean nativeFacialFeature3D(long bitmapAddr, long face, long interPoint,
            float noselift);
    private static native boolean nativeFacialFeature3D_bitmap(Bitmap bitmap, long face,
            long interPoint, float noselift);
    private static native boolean nativeFacialFeature3DDeprecated(long bitmapAddr, long face,
            long interPoint, float noselift);
    private static native boolean nativeFacialFeature3DDeprecated_bitmap(Bitmap bitmap, long face,
            long interPoint, float noselift);
    private static native boolean nativeHighLightFace3D(long bitmapAddr, Bitmap bitmap, long face, long interPoint, int type, float strength);

    //鼻子高光和阴影的默认值
    public static final int DEFAULT_NOSE_HIGHLIGHT = 15;
    public static final int DEFAULT_NOSE_SADOW = -10;

    /**
     * Passes nose_hightlight and nose_shadow straight through; this class never substitutes the
     * DEFAULT_NOSE_ values, so callers must pass them explicitly.
     */
    public static boolean noseRover(NativeBitmap bitmap, FaceData face, InterPoint interPoint, int nose_hightlight, int nose_shadow)
    {
        if (bitmap != null)
        {
            long start_time = System.currentTimeMillis();
            boolean result = nativeNoseRover(bitmap.nativeInstance(), face == null ? 0 : face.nativeInstance(), interPoint == null ? 0 : interPoint.nativeInstance(), nose_hightlight, nose_shadow);
            long end_time = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore noseRover(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (end_time - start_time) + " ms");
            return  result;
        }
        else
        {
            NDebug.e(NDebug.TAG, "effectcore noseRover bitmap is null.");
            return false;
        }
    }

    /**
     * Takes the image, face-data and point handles, where the last two may be 0 when the caller
     * passed null.
     */
    private static native boolean nativeNoseRover(long bitmapInstance, long dataInstance, long interPointInstance, int hightlight, int shadow);
}
