/*
 * Hides the filter-name label on the UI thread when setFilter starts a new pass.
 */
package com.renvozo.app.meitucamera.controller.preview;

import android.view.View;

final class HideFilterNameTask implements Runnable {
    private final PicturePreviewController controller;

    private HideFilterNameTask(PicturePreviewController controller) {
        this.controller = controller;
    }

    public static Runnable create(PicturePreviewController controller) {
        return new HideFilterNameTask(controller);
    }

    @Override
    public void run() {
        if (controller.filterNameView != null) {
            // Any running fade is cancelled before the label is made invisible; INVISIBLE keeps
            // its layout space.
            controller.filterNameView.clearAnimation();
            controller.filterNameView.setVisibility(View.INVISIBLE);
        }
    }
}
