/*
 * Implements the surface view's FinishUndo callback, calling the activity's undo whenever
 * successfulUndo is reported, which mirrors RedoFinishListener on the undo side.
 */
package com.renvozo.meitupic.modularembellish.pen;

import com.renvozo.core.magicpen.MtPenGLSurfaceView;

final class UndoFinishListener implements MtPenGLSurfaceView.FinishUndo {

    private final IMGMosaicActivity activity;

    private UndoFinishListener(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static MtPenGLSurfaceView.FinishUndo create(IMGMosaicActivity activity) {
        return new UndoFinishListener(activity);
    }

    @Override
    public void successfulUndo() {
        activity.undo();
    }
}
