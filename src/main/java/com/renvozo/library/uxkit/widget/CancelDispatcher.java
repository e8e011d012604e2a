/*
 * Forwards a WaitingDialog cancel to the owning BaseDialog's listener. The field is read at cancel
 * time, so a listener replaced after the dialog was built still receives the event.
 */
package com.renvozo.library.uxkit.widget;

import android.content.DialogInterface;

/**
 * A delegate of {@link android.content.DialogInterface.OnCancelListener} for {@link BaseDialog}
 */
final class CancelDispatcher implements DialogInterface.OnCancelListener {

    private final BaseDialog owner;

    private CancelDispatcher(BaseDialog owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnCancelListener create(BaseDialog owner) {
        return new CancelDispatcher(owner);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.listener.onCancel(dialog);
    }
}
