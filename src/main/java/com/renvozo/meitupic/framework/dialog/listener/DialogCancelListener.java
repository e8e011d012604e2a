/*
 * A stateless singleton cancel listener that passes the cancelled dialog to UpdateHelper.onCancel,
 * so callers share getInstance instead of creating new listeners.
 */
package com.renvozo.meitupic.framework.dialog.listener;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private static final DialogCancelListener instance = new DialogCancelListener();

    private DialogCancelListener(){}

    public static DialogInterface.OnCancelListener getInstance() {
        return instance;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        UpdateHelper.onCancel(dialog);
    }
}
