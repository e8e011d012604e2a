/*
 * Runnable that SaveAndFinishDialog runs on the UI thread after a successful save. It shows the
 * saved-to-album toast for 900 ms through the controller's toastHelper, and does nothing when that
 * helper is null.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import com.renvozo.app.meitucamera.R;

final class SaveFinishRunnable implements Runnable {

    private final SaveAndFinishDialog owner;

    private SaveFinishRunnable(SaveAndFinishDialog owner) {
        this.owner = owner;
    }

    public static Runnable create(SaveAndFinishDialog owner) {
        return new SaveFinishRunnable(owner);
    }

    @Override
    public void run() {
        if (owner.controller.toastHelper != null) {
            owner.controller.toastHelper.showTextFor(R.string.meitu_camera__pic_saved_to_album, 900L);
        }
    }
}
