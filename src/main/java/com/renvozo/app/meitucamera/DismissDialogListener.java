/*
 * One shared, stateless click listener for dialog buttons; each click forwards the dialog and the
 * pressed button's which value to the static CameraSettings.dismissDialog.
 */
package com.renvozo.app.meitucamera;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    private static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CameraSettings.dismissDialog(dialog, which);
    }
}
