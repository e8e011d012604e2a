/*
 * Adapts the surface view's FinishUndo callback. When the view reports a successful undo, it
 * forwards the stored activity to IMGMagicPenActivity.onUndoFinished, so follow-up work runs after
 * the undo completes.
 */
package com.renvozo.meitupic.modularembellish.pen;

import com.renvozo.core.magicpen.MtPenGLSurfaceView;

final class PenUndoListener implements MtPenGLSurfaceView.FinishUndo {
    private final IMGMagicPenActivity activity;

    private PenUndoListener(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static MtPenGLSurfaceView.FinishUndo create(IMGMagicPenActivity activity) {
        return new PenUndoListener(activity);
    }

    @Override
    public void successfulUndo() {
        IMGMagicPenActivity.onUndoFinished(this.activity);
    }
}
