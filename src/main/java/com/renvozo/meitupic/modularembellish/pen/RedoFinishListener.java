/*
 * Implements the surface view's FinishRedo callback: when successfulRedo is invoked, the
 * activity's redo method is called so that it can react to the completed redo.
 */
package com.renvozo.meitupic.modularembellish.pen;

import com.renvozo.core.magicpen.MtPenGLSurfaceView;

final class RedoFinishListener implements MtPenGLSurfaceView.FinishRedo {

    private final IMGMosaicActivity activity;

    private RedoFinishListener(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static MtPenGLSurfaceView.FinishRedo create(IMGMosaicActivity activity) {
        return new RedoFinishListener(activity);
    }

    @Override
    public void successfulRedo() {
        activity.redo();
    }
}
