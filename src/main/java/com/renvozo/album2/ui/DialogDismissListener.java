/*
 * Stateless, shared dialog button listener that hands every click to
 * AlbumActivity.DialogHelper.dismiss; getInstance always returns the same object.
 */
package com.renvozo.album2.ui;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    private final static DialogDismissListener INSTANCE = new DialogDismissListener();

    private DialogDismissListener() {

    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlbumActivity.DialogHelper.dismiss(dialog, which);
    }
}
