/*
 * A stateless singleton click listener that forwards the dialog and the clicked button id to
 * UpdateHelper.onClick; all callers share the instance from getInstance.
 */
package com.renvozo.meitupic.framework.dialog.listener;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

    private static final DialogClickListener instance = new DialogClickListener();

    private DialogClickListener(){}

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateHelper.onClick(dialog, which);
    }
}
