/*
 * Turns GoogleLoginHelper's outcomes into results for AbsMakeupLoginActivity. A failure logs and
 * shows the login-failed toast, an error shows its non-empty message, and success logs into the
 * account SDK with the id token. The callback never touches the progress dialog; the activity
 * dismisses it.
 */
package com.renvozo.meitupic.framework.account;

import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.res.R;

/**
 * Google login callback for AbsMakeupLoginActivity. It behaves like the AbsLoginActivity one but
 * logs under a fixed tag.
 */
class MakeupLoginGoogleCallback implements GoogleLoginHelper.LoginCallback {

    /**
     * The activity handed to loginByToken on success.
     */
    final AbsMakeupLoginActivity activity;

    MakeupLoginGoogleCallback(AbsMakeupLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onLoginFailed() {
        // Uses the literal tag rather than a getter from the activity.
        Debug.log("AbsMakeupLoginActivity","onLoginFailed ");
        ToastUtil.show(R.string.login_fail);
    }

    @Override
    public void onLoginError(String errorMessage) {
        // Only a non-empty message is shown.
        if(!TextUtils.isEmpty(errorMessage))
            ToastUtil.show(errorMessage);
    }

    @Override
    public void onLoginSuccess(String idToken) {
        Debug.log("AbsMakeupLoginActivity","onLoginSuccess");
        // A new token object is built on each success.
        MTAccount.PlatformToken token = new MTAccount.PlatformToken();
        token.setAccessToken(idToken);
        // On success the activity logs in through the account SDK, using the Google id token.
        MTAccount.loginByToken(activity, token, AccountSdkPlatform.GOOGLE);
    }
}
