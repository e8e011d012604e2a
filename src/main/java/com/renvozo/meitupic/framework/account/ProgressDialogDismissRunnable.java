/*
 * Reads the dialog through the activity's static accessor at run time, so it acts on whichever
 * dialog the activity holds when it runs.
 */
package com.renvozo.meitupic.framework.account;

/**
 * Dismisses the activity's progress dialog, but only if it exists and is showing.
 */
class ProgressDialogDismissRunnable implements Runnable {

    final AbsMakeupLoginActivity activity;

    ProgressDialogDismissRunnable(AbsMakeupLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // Null when loginWithGoogle has not run; a dialog that is no longer showing is left alone.
        if (AbsMakeupLoginActivity.getProgressDialog(activity) != null) {
            if (AbsMakeupLoginActivity.getProgressDialog(activity).isShowing())
                AbsMakeupLoginActivity.getProgressDialog(activity).dismiss();
        }
    }
}
