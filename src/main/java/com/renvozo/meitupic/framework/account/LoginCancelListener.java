/*
 * Clears the account SDK's tokens through AccountHelper.clearAccount when the sign-in progress
 * dialog is cancelled.
 */
package com.renvozo.meitupic.framework.account;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears the stored account.
 */
class LoginCancelListener implements DialogInterface.OnCancelListener {

    final AbsMakeupLoginActivity activity;

    LoginCancelListener(AbsMakeupLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Clears every token in TokenStore, not only the one being signed in.
        AccountHelper.clearAccount();
    }
}
