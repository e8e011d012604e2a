/*
 * Dialog key listener that routes every key event, with its dialog, to
 * CameraSettings.handleDialogKey for its owner; the returned boolean tells the dialog whether that
 * handler consumed the key.
 */
package com.renvozo.app.meitucamera;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final CameraSettings owner;

    private DialogKeyListener(CameraSettings owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnKeyListener create(CameraSettings owner) {
        return new DialogKeyListener(owner);
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return CameraSettings.handleDialogKey(this.owner, dialog, keyCode, event);
    }
}
