/*
 * Maps a normalized offset into a coordinate by adding ratio, scaled axis by axis by normal, to
 * base. The result is null unless base and ratio are non-null and within [-1, 1] on both axes, and
 * normal is non-null and within [0, 1] on both axes.
 */
package com.renvozo.library.uxkit.util.geometry;

import android.graphics.PointF;

/**
 * 坐标映射类
 */
public class PointMapper {

    private static final String TAG = PointMapper.class.getSimpleName();

    /**
     * Example: base (0.5, 0.5), normal (0.5, 1) and ratio (0.2, -0.4) give (0.5 + 0.2 * 0.5, 0.5 +
     * -0.4 * 1) = (0.6, 0.1); a null argument fails its check and yields null.
     */
    public static PointF mapPoint(PointF base, PointF normal, PointF ratio) {
        if (isWithinUnitBounds(base) && isWithinUnitBounds(ratio)
                && isInUnitRange(normal)) {
            PointF lastPoint = new PointF(0,0);
            // 代表在坐标系的坐标
            lastPoint.x = base.x + ratio.x * normal.x;
            lastPoint.y = base.y + ratio.y * normal.y;
            return lastPoint;
        }
        return null;
    }

    /**
     * 判断normal是否在单位1的范围内
     */
    private static boolean isInUnitRange(PointF point) {
        if (point != null && point.x >= 0 && point.x <= 1 && point.y >= 0
                && point.y <= 1) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为空和是否在1单位内
     */
    private static boolean isWithinUnitBounds(PointF point) {
        if (point != null && Math.abs(point.x) <= 1 && Math.abs(point.y) <= 1) {
            return true;
        }
        return false;
    }
}
