package com.renvozo.util;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 双指手势的几何量：两指距离、连线角度与中点。
 */
public class TouchUtils {

    /**
     * Uses pointer indices 0 and 1, so the event must carry at least two pointers. Example:
     * pointers at (0,0) and (3,4) give 5.
     */
    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** 两指连线的角度（度） */
    public static float rotation(MotionEvent event) {
        // atan2 gives -180..180 degrees; pointer 0 at (10,10) and pointer 1 at (0,0) give 45.
        // Screen y grows downward, so increasing angles turn clockwise.
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    public static void midPoint(PointF point, MotionEvent event) {
        // Writes into the caller's PointF instead of allocating one on every move event.
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }
}
