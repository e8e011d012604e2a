/*
 * Adapts a dialog key callback to ActivityFilterMaterialCenter: create wraps the activity, and
 * each key event goes to its onDialogKey, whose boolean result tells the dialog whether the event
 * was consumed.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final ActivityFilterMaterialCenter activity;

    private DialogKeyListener(ActivityFilterMaterialCenter activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnKeyListener create(ActivityFilterMaterialCenter activity) {
        return new DialogKeyListener(activity);
    }

    @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return activity.onDialogKey(dialog, keyCode, event);
    }
}
