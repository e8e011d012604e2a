/*
 * Dialog button listener that only dismisses the dialog; the held fragment is never used, so
 * cancelling changes no download state.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.DialogInterface;

/**
 * Negative button: it only closes the dialog.
 */
class NonWifiCancelClickListener implements DialogInterface.OnClickListener {

    final MaterialCenterFragment owner;

    NonWifiCancelClickListener(MaterialCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
