/*
 * Each method forwards to the TouchUtils method of the same name; midPoint writes its answer into
 * the PointF passed in.
 */
package com.renvozo.util;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 双指手势的几何量，同 {@link TouchUtils}。
 */
public class GestureUtils {

    public static float spacing(MotionEvent event) {
        return TouchUtils.spacing(event);
    }

    public static float rotation(MotionEvent event) {
        return TouchUtils.rotation(event);
    }

    public static void midPoint(PointF point, MotionEvent event) {
        TouchUtils.midPoint(point, event);
    }
}
