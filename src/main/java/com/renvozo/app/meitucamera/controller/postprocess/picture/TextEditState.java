/*
 * Mutable holder for the rotation, scale, X and Y translation and alpha of a text item, tied to
 * one TextEditController. Every float starts at 0, scale and alpha included, and the setters store
 * values without clamping, so callers must set all fields they rely on.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

public class TextEditState {
    /**
     * Fixed at construction and readable within the package.
     */
    final TextEditController controller;
    private float rotation;
    private float scale;
    private float translateX;
    private float translateY;
    private float alpha;

    public TextEditState(TextEditController controller) {
        this.controller = controller;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }


    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
