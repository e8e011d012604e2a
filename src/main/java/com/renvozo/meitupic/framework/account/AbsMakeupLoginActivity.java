/*
 * Base activity that shows a progress dialog and then starts Google sign-in. When the 9001 result
 * arrives, it dismisses the dialog on the UI thread and hands the result to a new
 * MakeupLoginGoogleCallback. Cancelling the dialog clears the account SDK's tokens through
 * LoginCancelListener.
 */
package com.renvozo.meitupic.framework.account;

import android.app.ProgressDialog;
import android.content.Intent;

import com.renvozo.MTActivity;

/**
 * Base of the makeup screens that ask to sign in: Google sign-in handed to the account SDK, with
 * a progress dialog whose cancel drops the account.
 */
public abstract class AbsMakeupLoginActivity extends MTActivity {
    private final GoogleLoginHelper googleLoginHelper = new GoogleLoginHelper();
    /**
     * Null until loginWithGoogle first runs; each call replaces it with a new dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Static accessor so that ProgressDialogDismissRunnable, a separate class, can reach the
     * private dialog.
     */
    static ProgressDialog getProgressDialog(AbsMakeupLoginActivity activity) {
        return activity.progressDialog;
    }

    protected void loginWithGoogle() {
        // A new dialog is built on each sign-in, so the dismiss step acts on the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setOnCancelListener(new LoginCancelListener(this));
        progressDialog.show();
        googleLoginHelper.startSignIn(this, new MakeupLoginGoogleCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            // The dismiss runs before the result is handed to the helper.
            runOnUiThread(new ProgressDialogDismissRunnable(this));
            googleLoginHelper.handleSignInResult(data, new MakeupLoginGoogleCallback(this));
        }
    }
}
