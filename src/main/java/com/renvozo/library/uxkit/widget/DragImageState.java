/*
 * A plain mutable record of a drag's position, center, index, angle and edge.
 */
package com.renvozo.library.uxkit.widget;

import android.graphics.PointF;

public class DragImageState {
    public float x;
    public float y;

    public PointF center;
    public int index;
    public float angle;

    public NinePatchPosition edgePosition;
}
