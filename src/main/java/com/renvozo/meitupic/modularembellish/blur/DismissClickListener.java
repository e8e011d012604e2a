/*
 * Shared dialog button handler that only dismisses its dialog; one stateless instance serves every
 * caller, such as the cancel button of the non-wifi prompt.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    private static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
