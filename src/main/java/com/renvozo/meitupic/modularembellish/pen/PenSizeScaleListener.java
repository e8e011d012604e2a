/*
 * Implements the surface's PenSizeMatcher by handing the default size to the static
 * IMGMagicPenActivity.computePenSize and returning its result. The class holds no state, so one
 * shared instance serves every caller.
 */
package com.renvozo.meitupic.modularembellish.pen;

import com.renvozo.meitupic.modularembellish.pen.view.MTXXGLSurfaceView;

final class PenSizeScaleListener implements MTXXGLSurfaceView.PenSizeMatcher {

    private static final PenSizeScaleListener INSTANCE = new PenSizeScaleListener();

    private PenSizeScaleListener() {
    }

    public static MTXXGLSurfaceView.PenSizeMatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public float computeSize(float defaultValue) {
        return IMGMagicPenActivity.computePenSize(defaultValue);
    }
}
