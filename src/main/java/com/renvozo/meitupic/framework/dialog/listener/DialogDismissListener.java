/*
 * A stateless singleton dismiss listener that forwards the dismissed dialog to
 * UpdateHelper.onDismiss; getInstance always returns the same object.
 */
package com.renvozo.meitupic.framework.dialog.listener;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private static final DialogDismissListener instance = new DialogDismissListener();

    @Override
    public void onDismiss(DialogInterface dialog) {
        UpdateHelper.onDismiss(dialog);
    }

    private DialogDismissListener(){}

    public static DialogInterface.OnDismissListener getInstance() {
        return instance;
    }
}
