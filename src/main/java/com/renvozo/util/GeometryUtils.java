/*
 * Arguments come as x1, x2, y1, y2, not point by point; Math.hypot does the rest.
 */
package com.renvozo.util;

/**
 * Distance between the points (x1, y1) and (x2, y2).
 */
public class GeometryUtils {

    public static float distance(float x1, float x2, float y1, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }
}
