/*
 * Adapts dialog key events to the owning CameraSettings: each key event, with its dialog, goes to
 * CameraSettings.handleBackKey, whose boolean result tells the dialog whether the key was
 * consumed.
 */
package com.renvozo.app.meitucamera;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    private final CameraSettings owner;

    private BackKeyListener(CameraSettings owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnKeyListener create(CameraSettings owner) {
        return new BackKeyListener(owner);
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return CameraSettings.handleBackKey(this.owner, dialog, keyCode, event);
    }
}
