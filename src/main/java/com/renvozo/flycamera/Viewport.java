/*
 * Holds a viewport rectangle in pixels that apply() sets as the current GL viewport.
 */
package com.renvozo.flycamera;

import android.opengl.GLES20;

public class Viewport {
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public Viewport() {

    }

    public void apply() {
        GLES20.glViewport(x, y, width, height);
    }
}
