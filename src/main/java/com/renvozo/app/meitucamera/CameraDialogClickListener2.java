/*
 * Bridges dialog button clicks to the static ActivityCamera.onDialogClick, which gets the dialog
 * and the button index untouched.
 */
package com.renvozo.app.meitucamera;

import android.content.DialogInterface;

final class CameraDialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * The listener holds no state, so one shared instance serves every dialog that uses it.
     */
    private static final CameraDialogClickListener2 INSTANCE = new CameraDialogClickListener2();

    private CameraDialogClickListener2() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCamera.onDialogClick(dialog, which);
    }
}
