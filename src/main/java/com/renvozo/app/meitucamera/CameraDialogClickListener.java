/*
 * Forwards each dialog button click, with the dialog and the button index, to ActivityCamera's
 * static handler for the camera this listener was created with.
 */
package com.renvozo.app.meitucamera;

import android.content.DialogInterface;

final class CameraDialogClickListener implements DialogInterface.OnClickListener {
    private final ActivityCamera camera;

    private CameraDialogClickListener(ActivityCamera camera) {
        this.camera = camera;
    }

    public static DialogInterface.OnClickListener create(ActivityCamera camera) {
        return new CameraDialogClickListener(camera);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCamera.onDialogButtonClick(camera, dialog, which);
    }
}
