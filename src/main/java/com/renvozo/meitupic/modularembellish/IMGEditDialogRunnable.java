/*
 * Packages an IMGEditActivity$1$1 callback with a Bitmap and a BaseDialog, so all three can be
 * handed later, in one call, to IMGEditActivity$1$1.access$2700.
 */
package com.renvozo.meitupic.modularembellish;

import android.graphics.Bitmap;

import com.renvozo.library.uxkit.widget.BaseDialog;

final class IMGEditDialogRunnable implements Runnable {
    private final Bitmap bitmap;
    private final IMGEditActivity$1$1 callback;
    private final BaseDialog dialog;

    private IMGEditDialogRunnable(IMGEditActivity$1$1 callback, Bitmap bitmap, BaseDialog baseDialog) {
        this.callback = callback;
        this.bitmap = bitmap;
        this.dialog = baseDialog;
    }

    public static Runnable create(IMGEditActivity$1$1 callback, Bitmap bitmap, BaseDialog baseDialog) {
        return new IMGEditDialogRunnable(callback, bitmap, baseDialog);
    }

    @Override
    public void run() {
        // The bitmap and dialog are the references given at creation. Nothing here checks them for
        // null before passing them on.
        IMGEditActivity$1$1.access$2700(this.callback, this.bitmap, this.dialog);
    }
}
