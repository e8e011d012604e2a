/*
 * Back-key exit confirmation: confirming resets the shared face index, finishes the screen and
 * releases the engine without setting any result.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.content.Context;

import com.renvozo.library.uxkit.widget.BaseDialog;

/**
 * Exit confirmation dialog. On confirm it prepares the exit, finishes the activity, releases
 * resources, then dismisses itself.
 */
class MakeUpBackKeyDialog extends BaseDialog {
    final MakeUpActivity activity;

    MakeUpBackKeyDialog(MakeUpActivity activity, Context context, boolean cancelable) {
        super(context, cancelable);
        this.activity = activity;
    }

    @Override
    public void execute2() {
        this.activity.prepareExit();
        this.activity.finish();
        // The engine is nulled here, so the later release in onDestroy does nothing.
        MakeUpActivity.releaseResources(this.activity);
        this.dismiss();
    }
}
