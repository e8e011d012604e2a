package com.renvozo.meitupic.modularmaterialcenter;

import android.content.DialogInterface;

/**
 * Negative button: it only closes the dialog.
 */
class MaterialCenterFragment$13 implements DialogInterface.OnClickListener {

    final MaterialCenterFragment owner;

    MaterialCenterFragment$13(MaterialCenterFragment self) {
        owner = self;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
