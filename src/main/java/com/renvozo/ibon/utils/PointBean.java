/*
 * A mutable pair of float coordinates; set overwrites both so one object can be reused, and the
 * no-argument constructor leaves both at 0.
 */
package com.renvozo.ibon.utils;

/**
 * A touch point on the picture view.
 */
public class PointBean {
    private float pointX;
    private float pointY;

    public PointBean() {
    }

    public PointBean(float pointX, float pointY) {
        set(pointX, pointY);
    }

    public void set(float pointX, float pointY) {
        this.pointX = pointX;
        this.pointY = pointY;
    }

    public float getPointX() {
        return pointX;
    }

    public float getPointY() {
        return pointY;
    }
}
