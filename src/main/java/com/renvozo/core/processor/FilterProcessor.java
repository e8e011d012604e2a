/*
 * Applies filter effects to an Android Bitmap or a NativeBitmap through static JNI calls, in three
 * families: resource-id renders that return a boolean, folder-path "online" renders that return an
 * int code, and LUT renders that take a string. Each public entry point rejects a null bitmap or
 * path up front. It then turns optional FaceData and InterPoint objects into native handles, using
 * 0 for null. Finally it times the native call and logs the bitmap size and elapsed milliseconds.
 * Shorter overloads only fill in defaults (no face data, randomId 1) and delegate to a longer one,
 * so the checks and logging live in the longest overloads.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class FilterProcessor extends NativeBaseClass {

    protected static String asset_sucai_path = "style";

    /**
     * Same value as the alpha default of 1 named in the method docs below.
     */
    protected static final float DEFAULT_ALPHA = 1f;

    /**
     * @param srcBitmap
     * @param resourceId
     *            素材
     * @param alpha
     *            透明度
     */
    public static boolean renderProc(Bitmap srcBitmap, final int resourceId,
            final float alpha) {
        // Delegates with no face data and randomId 1, so the native side receives face handle 0.
        return renderProc(srcBitmap, null, resourceId, alpha, 1);
    }

    /**
     * 已经人脸数据时直接调研此方法
     *
     * @param srcBitmap
     * @param data
     * @param resourceId
     *            素材
     * @param alpha
     *            默认 1，
     * @return
     */
    public static boolean renderProc(Bitmap srcBitmap, FaceData data,
            int resourceId, final float alpha, int randomId) {
        // A null bitmap is rejected before any native call and reported as false instead of
        // throwing.
        if (srcBitmap == null) {
            NDebug.i(NDebug.TAG,"effectcore renderProc bitmap is null.");
            return false;
        }
        // Wall-clock timing around the native call only; for example a 1080*1920 bitmap taking 35
        // ms logs "effectcore FilterProcessor(1080*1920) use35 ms".
        long t1 = System.currentTimeMillis();
        // FaceData is passed as its native handle, or 0 when absent, so the same native entry
        // serves calls with and without face data.
        final boolean ret = nativeRenderBitmap(srcBitmap,
                data == null ? 0 : data.nativeInstance(), resourceId, randomId, alpha);
        long t2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG,
                "effectcore FilterProcessor(" + srcBitmap.getWidth() + "*"
                        + srcBitmap.getHeight() + ") use" + (t2 - t1) + " ms");
        return ret;
    }

    /**
     * 已经人脸数据时直接调研此方法
     *
     * @param srcBitmap
     * @param sucaiPath
     *            素材所在文件夹路径
     * @param alpha
     *            默认 1，
     * @return
     */
    static public int renderProc_online(Bitmap srcBitmap, FaceData data,
            InterPoint interPoint, String sucaiPath, boolean portrait,
            float alpha) {
        // Both the bitmap and the material folder path are required, and either being null returns
        // -1 without reaching native code.
        if (srcBitmap == null || sucaiPath == null) {
            NDebug.i(NDebug.TAG,"effectcore renderProc_online bitmap or file is null.");
            return -1;
        }
        long t1 = System.currentTimeMillis();
        // No depth or occlusion images in this overload, so both are passed as null; a null
        // InterPoint becomes handle 0.
        final int ret = nativeRenderBitmap_online(srcBitmap,
                data == null ? 0 : data.nativeInstance(), sucaiPath, portrait,
                alpha, interPoint == null ? 0 : interPoint.nativeInstance(),
                null, null);
        long t2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG,
                "effectcore FilterProcessor(" + srcBitmap.getWidth() + "*"
                        + srcBitmap.getHeight() + ") use" + (t2 - t1) + " ms");
        return ret;
    }

    /**
     * 已经人脸数据时直接调研此方法
     *
     * @param srcBitmap
     * @param data
     * @param interPoint
     * @param sucaiPath
     * @param portrait
     * @param alpha
     * @param depthAwareBitmap
     * @param occlusionBitmap
     * @return
     */
    static public int renderProc_online(Bitmap srcBitmap, FaceData data,
            InterPoint interPoint, String sucaiPath, boolean portrait,
            float alpha, Bitmap depthAwareBitmap, Bitmap occlusionBitmap) {
        // Same null rule as the other online overloads: only srcBitmap and sucaiPath are checked,
        // while the depth and occlusion bitmaps may be null.
        if (srcBitmap == null || sucaiPath == null) {
            NDebug.i(NDebug.TAG,"effectcore renderProc_online bitmap or file is null.");
            return -1;
        }
        long t1 = System.currentTimeMillis();
        // The depth and occlusion Bitmaps are handed to native code as given, null included.
        final int ret = nativeRenderBitmap_online(srcBitmap,
                data == null ? 0 : data.nativeInstance(), sucaiPath, portrait,
                alpha, interPoint == null ? 0 : interPoint.nativeInstance(),
                depthAwareBitmap, occlusionBitmap);
        long t2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG,
                "effectcore FilterProcessor(" + srcBitmap.getWidth() + "*"
                        + srcBitmap.getHeight() + ") use" + (t2 - t1) + " ms");
        return ret;
    }

    /**
     * 已经人脸数据时直接调研此方法
     *
     * @param srcBitmap
     * @param sucaiPath
     *            素材所在文件夹路径
     * @param alpha
     *            默认 1，
     * @return
     */
    static public int renderProc_online(Bitmap srcBitmap, String sucaiPath,
            boolean portrait, float alpha) {
        // Adds null face data and goes through the five-argument overload, which in turn passes
        // point handle 0 and null extra bitmaps.
        return renderProc_online(srcBitmap, null, sucaiPath, portrait, alpha);
    }

    /**
     * 已经人脸数据时直接调研此方法
     *
     * @param srcBitmap
     * @param data
     * @param sucaiPath
     *            素材所在文件夹路径
     * @param alpha
     *            默认 1，
     * @return
     */
    static public int renderProc_online(Bitmap srcBitmap, FaceData data,
            String sucaiPath, boolean portrait, float alpha) {
        if (srcBitmap == null || sucaiPath == null) {
            NDebug.i(NDebug.TAG,"effectcore renderProc_online bitmap or file is null.");
            return -1;
        }
        long t1 = System.currentTimeMillis();
        // Point handle is fixed at 0 here because this overload takes no InterPoint.
        final int ret = nativeRenderBitmap_online(srcBitmap,
                data == null ? 0 : data.nativeInstance(), sucaiPath, portrait,
                alpha, 0, null, null);
        long t2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG,
                "effectcore FilterProcessor(" + srcBitmap.getWidth() + "*"
                        + srcBitmap.getHeight() + ") use" + (t2 - t1) + " ms");
        return ret;
    }

    /**
     * 已经人脸数据时直接调研此方法
     *
     * @param srcBitmap
     * @param resourceId
     *            素材
     * @param alpha
     *            默认 1，
     * @return
     */
    public static boolean renderProc(NativeBitmap srcBitmap,
            int resourceId, final float alpha) {
        // Delegates with null face data and randomId 1, the same defaults as the Bitmap variant.
        return renderProc(srcBitmap, null, resourceId, alpha, 1);
    }

    /**
     * Same as the five-argument overload with randomId fixed at 1.
     */
    public static boolean renderProc(NativeBitmap srcBitmap,
            FaceData data, int resourceId, final float alpha) {
        return renderProc(srcBitmap, data, resourceId, alpha, 1);
    }

    /**
     * @param resourceId
     *            素材
     * @param alpha
     *            透明度
     */
    public static boolean renderProc(NativeBitmap srcBitmap, FaceData data,
            int resourceId, final float alpha, int randomId) {
        if (srcBitmap == null) {
            NDebug.i(NDebug.TAG,"effectcore renderProc bitmap is null.");
            return false;
        }
        long t1 = System.currentTimeMillis();
        // The NativeBitmap is passed as its native handle instead of a Java Bitmap, which is why a
        // separate native method is used.
        final boolean ret = nativeRenderNativeBitmap(srcBitmap.nativeInstance(),
                data == null ? 0 : data.nativeInstance(), resourceId, randomId, alpha);
        long t2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG,
                "effectcore FilterProcessor(" + srcBitmap.getWidth() + "*"
                        + srcBitmap.getHeight() + ") use" + (t2 - t1) + " ms");
        return ret;
    }

    /**
     * 已经人脸数据时直接调研此方法
     *
     * @param srcBitmap
     * @param data
     * @param interPoint
     * @param sucaiPath
     *            素材所在文件夹路径
     * @param alpha
     *            默认 1，
     * @return
     */
    static public int renderProc_online(NativeBitmap srcBitmap, FaceData data,
            InterPoint interPoint, String sucaiPath, boolean portrait,
            float alpha) {
        // Null bitmap or path returns -1 before srcBitmap.nativeInstance() would be read.
        if (srcBitmap == null || sucaiPath == null) {
            NDebug.i(NDebug.TAG,"effectcore renderProc_online bitmap or file is null.");
            return -1;
        }
        long t1 = System.currentTimeMillis();
        // The two null literals cannot bind to long, so this call resolves to the
        // nativeRenderNativeBitmap_online overload taking Bitmap extras.
        final int ret = nativeRenderNativeBitmap_online(srcBitmap.nativeInstance(),
                data == null ? 0 : data.nativeInstance(), sucaiPath, portrait,
                alpha, interPoint == null ? 0 : interPoint.nativeInstance(),
                null, null);
        long t2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG,
                "effectcore FilterProcessor(" + srcBitmap.getWidth() + "*"
                        + srcBitmap.getHeight() + ") use" + (t2 - t1) + " ms");
        return ret;
    }

    static public int renderProc_online(NativeBitmap srcBitmap, FaceData data,
            InterPoint interPoint, String sucaiPath, boolean portrait,
            float alpha, Bitmap depthAwareBitmap, Bitmap occlusionBitmap) {
        if (srcBitmap == null || sucaiPath == null) {
            NDebug.i(NDebug.TAG,"effectcore renderProc_online bitmap or file is null.");
            return -1;
        }
        long t1 = System.currentTimeMillis();
        // Java Bitmap extras select the native overload whose last two parameters are Bitmap.
        final int ret = nativeRenderNativeBitmap_online(srcBitmap.nativeInstance(),
                data == null ? 0 : data.nativeInstance(), sucaiPath, portrait,
                alpha, interPoint == null ? 0 : interPoint.nativeInstance(),
                depthAwareBitmap, occlusionBitmap);
        long t2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG,
                "effectcore FilterProcessor(" + srcBitmap.getWidth() + "*"
                        + srcBitmap.getHeight() + ") use" + (t2 - t1) + " ms");
        return ret;
    }

    static public int renderProc_online(NativeBitmap srcBitmap, FaceData data,
            InterPoint interPoint, String sucaiPath, boolean portrait,
            float alpha, NativeBitmap depthAwareBitmap,
            NativeBitmap occlusionBitmap) {
        // Only srcBitmap and sucaiPath are checked; depthAwareBitmap and occlusionBitmap must be
        // non-null because their handles are read directly below.
        if (srcBitmap == null || sucaiPath == null) {
            NDebug.i(NDebug.TAG,"effectcore renderProc_online bitmap or file is null.");
            return -1;
        }
        long t1 = System.currentTimeMillis();
        // NativeBitmap extras are converted to handles, so this resolves to the native overload
        // taking two long values.
        final int ret = nativeRenderNativeBitmap_online(srcBitmap.nativeInstance(),
                data == null ? 0 : data.nativeInstance(), sucaiPath, portrait,
                alpha, interPoint == null ? 0 : interPoint.nativeInstance(),
                depthAwareBitmap.nativeInstance(),
                occlusionBitmap.nativeInstance());
        long t2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG,
                "effectcore FilterProcessor(" + srcBitmap.getWidth() + "*"
                        + srcBitmap.getHeight() + ") use" + (t2 - t1) + " ms");
        return ret;
    }

    /**
     * 已经人脸数据时直接调研此方法
     *
     * @param srcBitmap
     * @param data
     * @param sucaiPath
     *            素材所在文件夹路径
     * @param alpha
     *            默认 1，
     * @return
     */
    static public int renderProc_online(NativeBitmap srcBitmap, FaceData data,
            String sucaiPath, boolean portrait, float alpha) {
        if (srcBitmap == null || sucaiPath == null) {
            NDebug.i(NDebug.TAG,"effectcore renderProc_online bitmap or file is null.");
            return -1;
        }
        long t1 = System.currentTimeMillis();
        // Passes point handle 0 and null extras, resolving to the Bitmap-extras native overload
        // just like the six-argument NativeBitmap variant.
        final int ret = nativeRenderNativeBitmap_online(srcBitmap.nativeInstance(),
                data == null ? 0 : data.nativeInstance(), sucaiPath, portrait,
                alpha, 0, null,null);
        long t2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG,
                "effectcore FilterProcessor(" + srcBitmap.getWidth() + "*"
                        + srcBitmap.getHeight() + ") use" + (t2 - t1) + " ms");
        return ret;
    }

    /**
     * 已经人脸数据时直接调研此方法
     *
     * @param srcBitmap
     * @param sucaiPath
     *            素材所在文件夹路径
     * @param alpha
     *            默认 1，
     * @return
     */
    static public int renderProc_online(NativeBitmap srcBitmap,
            String sucaiPath, boolean portrait, float alpha) {
        // Delegates with null face data to the five-argument NativeBitmap overload, which performs
        // the null checks.
        return renderProc_online(srcBitmap, null, sucaiPath, portrait, alpha);
    }

    /**
     * Three int codes 1, 0 and -1; the -1 that renderProc_online returns for a null bitmap or path
     * has the same value as STATE_RENDER_UPDATE.
     */
    public static final int STATE_RENDER_OK = 1;
    public static final int STATE_RENDER_FAILED = 0;
    public static final int STATE_RENDER_UPDATE = -1;

    /**
     * Same value as the randomId the shorter renderProc overloads pass.
     */
    public static final int DEFAULT_RANDOM_ID = 1;

    public static boolean renderLutProc(Bitmap srcBitmap, String pic,
            float alpha) {
        // Both the bitmap and the pic string are required, and either being null returns false
        // before the native call.
        if (srcBitmap == null || pic == null) {
            NDebug.i(NDebug.TAG,"effectcore renderProc bitmap or lut is null.");
            return false;
        }
        long t1 = System.currentTimeMillis();
        final boolean ret = nativeRenderBitmapLut(srcBitmap,pic, alpha);
        long t2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG,
                "effectcore FilterProcessor(" + srcBitmap.getWidth() + "*"
                        + srcBitmap.getHeight() + ") use" + (t2 - t1) + " ms");
        return ret;
    }

    public static boolean renderLutProc(NativeBitmap srcBitmap, String pic,
            float alpha) {
        if (srcBitmap == null || pic == null) {
            NDebug.i(NDebug.TAG,"effectcore renderProc bitmap or lut is null.");
            return false;
        }
        long t1 = System.currentTimeMillis();
        // The NativeBitmap variant passes the native handle to a separate LUT entry point; the
        // null check, timing and logging match the Bitmap variant.
        final boolean ret = nativeRenderNativeBitmapLut(
                srcBitmap.nativeInstance(), pic, alpha);
        long t2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG,
                "effectcore FilterProcessor(" + srcBitmap.getWidth() + "*"
                        + srcBitmap.getHeight() + ") use" + (t2 - t1) + " ms");
        return ret;
    }

    /**
     * Face data arrives as a long handle where 0 means none, and rand receives the randomId from
     * renderProc.
     */
    private static native boolean nativeRenderBitmap(Bitmap srcBitmap,
            long nativeInstance, int resid, int rand, float alpha);

    /**
     * Both the target image and the face data are native handles here.
     */
    private static native boolean nativeRenderNativeBitmap(long nativeInstance,
            long nativeInstance2, int resid, int rand, float alpha);

    private static native int nativeRenderBitmap_online(Bitmap srcBitmap,
            long nativeInstance, String sucaiPath, boolean portrait,
            float alpha, long point, Bitmap depthAwareBitmap,
            Bitmap occlusionBitmap);

    /**
     * Overload for callers holding NativeBitmap depth and occlusion images, received as handles.
     */
    private static native int nativeRenderNativeBitmap_online(
            long nativeInstance, long nativeInstance2, String sucaiPath,
            boolean portrait, float alpha, long point, long bitmap,
            long bitmap2);

    /**
     * Overload with the same name taking Java Bitmap extras; callers passing null reach this one.
     */
    private static native int nativeRenderNativeBitmap_online(
            long nativeInstance, long nativeInstance2, String sucaiPath,
            boolean portrait, float alpha, long point, Bitmap depthAwareBitmap,
            Bitmap occlusionBitmap);


    private native static boolean nativeRenderBitmapLut(Bitmap renderedBitmap,
            String pic, float alpha);

    private native static boolean nativeRenderNativeBitmapLut(
            long renderedBitmap, String pic, float alpha);

}
