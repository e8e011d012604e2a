/*
 * The Runnable queued by BaseDialog.showWithDelay. It runs the owner's execute2, logs any
 * Exception, and then, in finally, dismisses the dialog captured at show time if the owner still
 * wants that.
 */
package com.renvozo.library.uxkit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;

import com.renvozo.library.util.Debug.Debug;

/**
 * Runs the dialog's work, then dismisses the waiting Dialog
 */
final class DismissDialogTask implements Runnable {

    private final BaseDialog owner;
    private final Dialog dialog;

    private DismissDialogTask(BaseDialog owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public static Runnable create(BaseDialog owner, Dialog dialog) {
        return new DismissDialogTask(owner, dialog);
    }

    /**
     * Suppresses the warning about the early return inside the finally block.
     */
    @SuppressWarnings("finally")
    @Override
    public void run() {
        try {
            owner.execute2();
        } catch (Exception e) {
            Debug.logException(e);
        } finally {
            // Read after execute2 has finished, so a disableDismissOnFinish call made during the
            // work is honoured.
            if (owner.dismissOnFinish) {
                try {
                    Context context = owner.contextRef.get();
                    if (context == null
                            || ((Activity) context).isFinishing()
                            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed())) {
                        // Skips the dismissal when the Activity is gone, finishing or destroyed.
                        return;
                    }
                    // The dialog may be null when showing was skipped or failed.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Throwable t) {
                    Debug.logThrowable(t);
                }
            }
        }
    }

}
