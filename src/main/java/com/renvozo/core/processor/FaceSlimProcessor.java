/*
 * Wraps native face-slimming routines for two image kinds: an Android Bitmap, or a NativeBitmap
 * handed over as a native handle. Manual slimming (renderProc) takes a drag from start to end and
 * shrinks it so that neither component exceeds 0.1 in magnitude. It then passes the original start
 * and the shrunk end, with power and range, to native code. Automatic slimming (autoSlimFace) runs
 * through a chain of overloads. A missing type becomes 0, and missing tuning values come from the
 * DEFAULT_ constants or from an MteDict. Each chain ends in a full-argument overload that passes
 * the InterPoint's native handle to native code.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class FaceSlimProcessor extends NativeBaseClass
{
    /**
     * Used by the autoSlimFace overloads that take only power and type; these three fill
     * power_outer, power_middle and power_inner in that order.
     */
    public static final float DEFAULT_POWER_OUTER = 1.0f;
    public static final float DEFAULT_POWER_MIDDLE = 0.9f;
    public static final float DEFAULT_POWER_INNER = 0.6f;
    /**
     * These four fill pt6886, pt7084, pt7381 and pt77 in that order when defaults are used.
     */
    public static final float DEFAULT_POINT_6886 = 0.2f;
    public static final float DEFAULT_POINT_7084 = 0.4f;
    public static final float DEFAULT_POINT_7381 = 0.3f;
    public static final float DEFAULT_POINT_77 = 0.01f;

    /**
     * Returns false without calling native code when bitmap, start or end is null, but only a null
     * bitmap is logged; on success the native result is returned and the call time is logged.
     */
    public static boolean renderProc(Bitmap bitmap, PointF start, PointF end, float power, float range)
    {
        boolean result = false;

        if (bitmap == null)
        {
            NDebug.i(NDebug.TAG, "effectcore renderProc bitmap is null.");
            return result;
        }

        long start_time = System.currentTimeMillis();
        if (bitmap != null && start != null && end != null)
        {
            // 限制拖动向量的最大分量不超过 0.1
            float power_scale  = 1.0f;
            float tx = end.x - start.x;
            float ty = end.y - start.y;
            // The drag size is measured as the larger absolute component rather than the Euclidean
            // length, so the cap applies per axis.
            float max_length = tx > 0 ? tx : -tx;
            max_length = max_length > (ty > 0 ? ty : -ty) ? max_length : (ty > 0 ? ty : -ty);
            if (max_length > 0.1f)
            {
                // Both components are scaled by the same factor, so the drag keeps its direction
                // and only shrinks; for example start (0.2, 0.3) and end (0.6, 0.4) give tx 0.4,
                // ty 0.1, max 0.4, scale 0.25 and a new end of (0.3, 0.325). A zero-length drag
                // leaves the scale at 1.
                power_scale = 0.1f / max_length;
            }
            // The native call receives the original start point and the clamped end point, not the
            // caller's end.
            result = nativeSlimFace_bitmap(bitmap, start.x, start.y, start.x + power_scale * tx, start.y + power_scale * ty, power, range);
            long end_time = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore FaceSlim(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (end_time - start_time) + " ms");
        }
        return result;
    }

    /**
     * Same clamping and null handling as the Bitmap overload, but native code receives the handle
     * from nativeInstance() instead of the Bitmap object.
     */
    public static boolean renderProc(NativeBitmap bitmap, PointF start, PointF end, float power, float range)
    {
        boolean result = false;

        if (bitmap == null)
        {
            NDebug.i(NDebug.TAG, "effectcore renderProc bitmap is null.");
            return result;
        }

        long start_time = System.currentTimeMillis();
        if (bitmap != null && start != null && end != null)
        {
            // 限制拖动向量的最大分量不超过 0.1
            float power_scale  = 1.0f;
            float tx = end.x - start.x;
            float ty = end.y - start.y;
            float max_length = tx > 0 ? tx : -tx;
            max_length = max_length > (ty > 0 ? ty : -ty) ? max_length : (ty > 0 ? ty : -ty);
            if (max_length > 0.1f)
            {
                power_scale = 0.1f / max_length;
            }
            result = nativeSlimFace(bitmap.nativeInstance(), start.x, start.y, start.x + power_scale * tx, start.y + power_scale * ty, power, range);
            long end_time = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore FaceSlim(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (end_time - start_time) + " ms");
        }
        return result;
    }

    /**
     * 手动瘦脸
     */
    private static native boolean nativeSlimFace_bitmap(Bitmap bitmap, float x1, float y1,
            float x2, float y2, float power, float range);
    /**
     * Takes a native image handle rather than a Java Bitmap; both manual variants share the same
     * argument order.
     */
    private static native boolean nativeSlimFace(long bitmapInstance, float x1, float y1,
            float x2, float y2, float power, float range);

    /**
     * Shorthand with type 0 and the default tuning values.
     */
    public static boolean autoSlimFace(Bitmap bitmap, InterPoint inter_pt, float power)
    {
        return autoSlimFace(bitmap, inter_pt, power, 0);
    }

    /**
     * Shorthand that keeps the caller's tuning values and uses type 0.
     */
    public static boolean autoSlimFace(Bitmap bitmap, InterPoint inter_pt, float power,
            float power_outer,
            float power_middle, float power_inner, float pt6886, float pt7084, float pt7381,
            float pt77)
    {
        return autoSlimFace(bitmap, inter_pt, power, power_outer, power_middle, power_inner, pt6886,
                pt7084, pt7381, pt77, 0);
    }

    /**
     * Shorthand that reads tuning values from param and uses type 0; a null param yields false.
     */
    public static boolean autoSlimFace(Bitmap bitmap, InterPoint inter_pt, MteDict param,
            float power)
    {
        return autoSlimFace(bitmap, inter_pt, param, power, 0);
    }

    /**
     * These three overloads mirror the Bitmap shorthands above for NativeBitmap, again with type
     * 0.
     */
    public static boolean autoSlimFace(NativeBitmap bitmap, InterPoint inter_pt, float power)
    {
        return autoSlimFace(bitmap, inter_pt, power, 0);
    }

    public static boolean autoSlimFace(NativeBitmap bitmap, InterPoint inter_pt, float power,
            float power_outer,
            float power_middle, float power_inner, float pt6886, float pt7084, float pt7381,
            float pt77)
    {
        return autoSlimFace(bitmap, inter_pt, power, power_outer, power_middle, power_inner, pt6886,
                pt7084, pt7381, pt77, 0);
    }

    public static boolean autoSlimFace(NativeBitmap bitmap, InterPoint inter_pt, MteDict param,
            float power)
    {
        return autoSlimFace(bitmap, inter_pt, param, power, 0);
    }

    /**
     * 自动瘦脸，使用默认参数
     *
     * @return true: success; false: failed
     */
    public static boolean autoSlimFace(Bitmap bitmap, InterPoint inter_pt, float power,
            int type)
    {
        // Fills every tuning argument from the DEFAULT_ constants and forwards to the full Bitmap
        // overload.
        return autoSlimFace(bitmap, inter_pt, power, DEFAULT_POWER_OUTER, DEFAULT_POWER_MIDDLE,
                DEFAULT_POWER_INNER, DEFAULT_POINT_6886,
                 DEFAULT_POINT_7084, DEFAULT_POINT_7381, DEFAULT_POINT_77, type);
    }

    /**
     * 自动瘦脸
     *
     * @return true: success; false: failed
     */
    public static boolean autoSlimFace(Bitmap bitmap, InterPoint inter_pt, float power,
            float power_outer,
            float power_middle, float power_inner, float pt6886, float pt7084, float pt7381,
            float pt77, int type)
    {
        // Timing starts before the null check, but a null bitmap returns before any log of elapsed
        // time.
        long start_time = System.currentTimeMillis();
        boolean result = false;

        if (bitmap == null)
        {
            NDebug.i(NDebug.TAG, "effectcore autoSlimFace bitmap is null.");
            return result;
        }

        // With a null inter_pt the native call is skipped and false is returned, yet the
        // elapsed-time line is still logged.
        if (bitmap != null && inter_pt != null)
        {
            result = nativeAutoSlimFace_bitmap(bitmap, inter_pt.nativeInstance(), power,
                    power_outer, power_middle,
                    power_inner, pt6886, pt7084, pt7381, pt77, type);
        }

        long end_time = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore autoSlimFace(" + bitmap.getWidth() + "*" + bitmap
                .getHeight() + ") use" +
                (end_time - start_time) + " ms");
        return result;
    }

    public static boolean autoSlimFace(Bitmap bitmap, InterPoint inter_pt, MteDict param,
            float power, int type)
    {
        // A null param returns false immediately, with no log.
        if (param == null)
        {
            return false;
        }

        // The dictionary keys map to the tuning arguments in order, from powerOut to f77.
        return autoSlimFace(
                bitmap,
                inter_pt,
                power,
                param.floatValueForKey("powerOut"),
                param.floatValueForKey("powerMiddle"),
                param.floatValueForKey("powerInner"),
                param.floatValueForKey("f6886"),
                param.floatValueForKey("f7084"),
                param.floatValueForKey("f7381"),
                param.floatValueForKey("f77"),
                type);
    }

    /**
     * NativeBitmap version of the default-filling overload; forwards the same constants to the
     * full NativeBitmap overload.
     */
    public static boolean autoSlimFace(NativeBitmap bitmap, InterPoint inter_pt, float power,
            int type)
    {
        return autoSlimFace(bitmap, inter_pt, power, DEFAULT_POWER_OUTER, DEFAULT_POWER_MIDDLE,
                DEFAULT_POWER_INNER, DEFAULT_POINT_6886,
                DEFAULT_POINT_7084,DEFAULT_POINT_7381, DEFAULT_POINT_77, type);
    }

    /**
     * Same flow as the full Bitmap overload, but passes the image's native handle; a null inter_pt
     * still skips native work and logs timing.
     */
    public static boolean autoSlimFace(NativeBitmap bitmap, InterPoint inter_pt, float power,
            float power_outer,
            float power_middle, float power_inner, float pt6886, float pt7084, float pt7381,
            float pt77, int type)
    {
        long start_time = System.currentTimeMillis();
        boolean result = false;

        if (bitmap == null)
        {
            NDebug.i(NDebug.TAG, "effectcore autoSlimFace bitmap is null.");
            return result;
        }

        if (bitmap != null && inter_pt != null)
        {
            result = nativeAutoSlimFace(bitmap.nativeInstance(), inter_pt.nativeInstance(), power,
                    power_outer, power_middle,
                    power_inner, pt6886, pt7084, pt7381, pt77, type);
        }

        long end_time = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore autoSlimFace(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" +
                (end_time - start_time) + " ms");
        return result;
    }

    /**
     * NativeBitmap version of the dictionary overload, with the same key order and null-param
     * result.
     */
    public static boolean autoSlimFace(NativeBitmap bitmap, InterPoint inter_pt, MteDict param,
            float power, int type)
    {
        if (param == null)
        {
            return false;
        }

        return autoSlimFace(
                bitmap,
                inter_pt,
                power,
                param.floatValueForKey("powerOut"),
                param.floatValueForKey("powerMiddle"),
                param.floatValueForKey("powerInner"),
                param.floatValueForKey("f6886"),
                param.floatValueForKey("f7084"),
                param.floatValueForKey("f7381"),
                param.floatValueForKey("f77"),
                type);
    }

    /**
     * 自动智能瘦脸, 核心接口
     * @param bitmap 要处理的图像
     * @param inter_pt face detection pts
     * @param power 腮帮子 和下巴变小的程度
     * @param power_outer 瘦脸时 临界区外侧区域 控制变形大小 默认1
     * @param power_middle 瘦脸时 临界区筋肉区域 控制变形大小 默认0.9
     * @param power_inner 瘦脸时 下颚骨区域 控制变形大小 默认0.6
     * @param pt6886 下颚点和脸廓的偏移值
     * @param pt7084 下颚点和左鼻翼的偏移值 0-1
     * @param pt77  临界点和脸廓的偏移值 0-1
     */
    private static native boolean nativeAutoSlimFace_bitmap(Bitmap bitmap, long inter_pt, float power,
            float power_outer, float power_middle, float power_inner, float pt6886,
            float pt7084,
            float pt7381, float pt77, int type);
    /**
     * Receives native handles for both the image and the interpolated points, in the same tuning
     * order as the Bitmap variant.
     */
    private static native boolean nativeAutoSlimFace(long bitmapInstance, long inter_ptInstance, float power,
            float power_outer, float power_middle, float power_inner, float pt6886, 
            float pt7084, float pt7381, float pt77, int type);
}
