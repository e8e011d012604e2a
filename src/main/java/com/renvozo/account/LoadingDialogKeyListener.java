/*
 * Back-key handler for MemberCenterActivity's loading dialog. It reaches the dialog through the
 * activity's static getDialog accessor, cancels it and finishes the activity, so leaving the
 * loading state also leaves the screen.
 */
package com.renvozo.account;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LoadingDialogKeyListener implements DialogInterface.OnKeyListener {
    final MemberCenterActivity activity;

    LoadingDialogKeyListener(MemberCenterActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 返回键：关闭对话框并结束页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // onKey runs for both the key press and its release. Only the first, while the dialog
            // is still up, cancels and finishes, so the release finds nothing showing and does
            // nothing.
            if (MemberCenterActivity.getDialog(activity).isShowing()) {
                try {
                    MemberCenterActivity.getDialog(activity).cancel();
                } catch (Exception e) {
                    // A failed cancel is only logged; finish still runs.
                    e.printStackTrace();
                }
                activity.finish();
            }
        }
        // Returning false leaves the key unconsumed, so the dialog's own key handling still runs
        // after this.
        return false;
    }
}
