/*
 * Adapts the surface view's FinishRedo callback. When the view reports a successful redo, it
 * forwards the stored activity to IMGMagicPenActivity.onRedoFinished, so the activity reacts only
 * after the redo has completed.
 */
package com.renvozo.meitupic.modularembellish.pen;

import com.renvozo.core.magicpen.MtPenGLSurfaceView;

final class PenRedoListener implements MtPenGLSurfaceView.FinishRedo {
    private final IMGMagicPenActivity activity;

    private PenRedoListener(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static MtPenGLSurfaceView.FinishRedo create(IMGMagicPenActivity activity) {
        return new PenRedoListener(activity);
    }

    @Override
    public void successfulRedo() {
        IMGMagicPenActivity.onRedoFinished(this.activity);
    }
}
