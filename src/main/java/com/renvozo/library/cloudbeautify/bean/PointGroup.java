/*
 * Holds a labeled list of 2D points that can be rescaled into a rectangle's unit space and written
 * out as a space-separated coordinate string.
 */
package com.renvozo.library.cloudbeautify.bean;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

public class PointGroup {
    private String label;
    private List<PointF> points;

    public PointGroup(String label, List<PointF> points) {
        this.label = label;
        this.points = points;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Rewrites each point in place relative to the rectangle's left-top corner and size: with rect
     * (10,20)-(110,220) the point (60,120) becomes (0.5,0.5). Points outside the rectangle land
     * below 0 or above 1.
     */
    public void normalize(final RectF rectF) {

        float left = rectF.left;
        float top = rectF.top;

        float right = rectF.right;
        float bottom = rectF.bottom;

        final float width = right - rectF.left;
        final float height = bottom - rectF.top;

        for (final PointF point : points) {
            point.set((point.x - left) / width, (point.y - top) / height);
        }
    }

    @Override
    public String toString() {
        // Returns null, not an empty string, for a null or empty list.
        if (points == null || points.isEmpty()) {
            return null;
        }
        final StringBuilder builder = new StringBuilder();
        // Each non-null point adds its x then y, so points (1,2) and (3,4) give "1.0 2.0 3.0 4.0".
        for (int i = 0; i < points.size(); ++i) {
            final PointF p = points.get(i);
            if (p != null) {
                if (i > 0) {
                    builder.append(" ");
                }
                builder.append(p.x);
                builder.append(" ");
                builder.append(p.y);
            }
        }
        return builder.toString();
    }
}
