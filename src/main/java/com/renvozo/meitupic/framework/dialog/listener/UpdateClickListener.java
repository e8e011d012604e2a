/*
 * A click listener that carries the callback, UpdateData and Context captured by create, and
 * passes them with the clicked dialog and button id to UpdateHelper.onUpdateClick. Unlike the
 * singleton listeners in this package, it keeps per-dialog state, so each dialog needs its own
 * instance, and it holds the Context for as long as the listener lives.
 */
package com.renvozo.meitupic.framework.dialog.listener;

import android.content.Context;
import android.content.DialogInterface;

import com.renvozo.meitupic.framework.dialog.PushDialogFactory;
import com.renvozo.pushagent.bean.UpdateData;

final class UpdateClickListener implements DialogInterface.OnClickListener {
    private final   PushDialogFactory.PushDialogCallback    callback;
    private final   UpdateData                              updateData;
    private final   Context                                 context;

    private UpdateClickListener(PushDialogFactory.PushDialogCallback callback, UpdateData updateData, Context context) {
        this.callback = callback;
        this.updateData = updateData;
        this.context = context;
    }

    public static DialogInterface.OnClickListener create(PushDialogFactory.PushDialogCallback callback, UpdateData updateData, Context context) {
        return new UpdateClickListener(callback, updateData, context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateHelper.onUpdateClick(callback, updateData, context, dialog, which);
    }
}
