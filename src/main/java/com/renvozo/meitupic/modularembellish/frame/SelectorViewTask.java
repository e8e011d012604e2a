/*
 * Runnable that calls processInternal on the controller with the index and PatchedWorldView fixed
 * at creation, so the call can happen whenever the task is run.
 */
package com.renvozo.meitupic.modularembellish.frame;

import com.renvozo.meitupic.materialcenter.core.frame.patchedworld.PatchedWorldView;

final class SelectorViewTask implements Runnable {

    private final FramePreviewController callback;
    private final int index;
    private final PatchedWorldView view;

    private SelectorViewTask(FramePreviewController callback, int index, PatchedWorldView view) {
        this.callback = callback;
        this.index = index;
        this.view = view;
    }

    public static Runnable create(FramePreviewController callback, int index, PatchedWorldView view) {
        return new SelectorViewTask(callback, index, view);
    }

    @Override
    public void run() {
        callback.processInternal(index, view);
    }
}
