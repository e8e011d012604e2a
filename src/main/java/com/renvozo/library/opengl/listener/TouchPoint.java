/*
 * Value holder for one touch in three coordinate spaces: raw pixels, normalized view coordinates
 * and model coordinates, as built by SingleTouchListener from one event.
 */
package com.renvozo.library.opengl.listener;

public class TouchPoint {
    private float screenX;
    private float screenY;

    /**
     * Normalized view coordinates in [-1, 1] with y pointing up, from toWorldX and toWorldY.
     */
    private float normX;
    private float normY;

    /**
     * Model coordinates with the view's translation and scale removed.
     */
    private float modelX;
    private float modelY;

    public TouchPoint(float screenX, float screenY, float normX, float normY, float modelX, float modelY) {
        this.screenX = screenX;
        this.screenY = screenY;
        this.normX = normX;
        this.normY = normY;
        this.modelX = modelX;
        this.modelY = modelY;
    }

    public float getScreenX() {
        return screenX;
    }

    public float getScreenY() {
        return screenY;
    }

    public float getModelX() {
        return modelX;
    }

    public float getModelY() {
        return modelY;
    }
}
