package com.renvozo.meitupic.framework.account;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears the stored account.
 */
class AbsMakeupLoginActivity$3 implements DialogInterface.OnCancelListener {

    final AbsMakeupLoginActivity activity;

    AbsMakeupLoginActivity$3(AbsMakeupLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AccountHelper.clearAccount();
    }
}
