/*
 * Runnable that defers one call to FramePreviewController.process, passing the activity,
 * procedure, frame-match flag and entity captured when create was called.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.app.Activity;

import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;

final class SelectorProcessTask implements Runnable {

    private final FramePreviewController callback;
    private final Activity activity;
    private final ImageProcessProcedure procedure;
    /**
     * Receives the isStitchFrame2 argument of create and is passed unchanged as process's third
     * argument.
     */
    private final boolean frameMatch;
    private final PatchedWorldEntity patchedWorldEntity;

    private SelectorProcessTask(FramePreviewController callback, Activity activity, ImageProcessProcedure
            imageProcessProcedure, boolean isStitchFrame2, PatchedWorldEntity patchedWorldEntity) {
        this.callback = callback;
        this.activity = activity;
        this.procedure = imageProcessProcedure;
        this.frameMatch = isStitchFrame2;
        this.patchedWorldEntity = patchedWorldEntity;
    }

    public static Runnable create(FramePreviewController callback, Activity activity, ImageProcessProcedure procedure,
            boolean isStitchFrame2, PatchedWorldEntity patchedWorldEntity) {
        return new SelectorProcessTask(callback, activity, procedure, isStitchFrame2, patchedWorldEntity);
    }

    @Override
    public void run() {
        // All four values were fixed at creation, so running the task twice repeats the same call.
        callback.process(activity, procedure, frameMatch, patchedWorldEntity);
    }
}
