/*
 * Forwards a dialog button click to AlbumActivity.DialogHelper.confirm, together with the activity
 * captured at creation, so the helper can act on that activity.
 */
package com.renvozo.album2.ui;

import android.content.DialogInterface;

final class DialogConfirmListener implements DialogInterface.OnClickListener {
    private final AlbumActivity activity;

    private DialogConfirmListener(AlbumActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(AlbumActivity activity) {
        return new DialogConfirmListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlbumActivity.DialogHelper.confirm(activity, dialog, which);
    }
}
