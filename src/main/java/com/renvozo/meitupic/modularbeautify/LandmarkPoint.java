/*
 * Mutable point with float x and y and a string tag. FaceInfoManager creates one per landmark and
 * sets its tag to the map key.
 */
package com.renvozo.meitupic.modularbeautify;

/**
 * landmark 的坐标点
 *
 */

public class LandmarkPoint {
    /**
     * 点的x坐标
     */
    private float x;
    /**
     * 点的y坐标
     */
    private float y;

    /**
     * 点的标签
     */
    private String tag;

    public LandmarkPoint() {
    }

    public LandmarkPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * A null source leaves all three fields unchanged; otherwise x, y and tag are all overwritten.
     */
    public void copyFrom(LandmarkPoint point) {
        if (point == null) {
            return;
        }
        this.x = point.getX();
        this.y = point.getY();
        this.tag = point.getTag();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof LandmarkPoint)) {
            return false;
        }
        final LandmarkPoint lp = (LandmarkPoint) obj;
        // Compares coordinates with float == and ignores the tag, so points with different tags at
        // the same position are equal, and a point with a NaN coordinate equals only itself.
        return this == lp || (this.getX() == lp.getX() && this.getY() == lp.getY());
    }
}
