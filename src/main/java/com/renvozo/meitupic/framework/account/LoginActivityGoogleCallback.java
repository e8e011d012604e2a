/*
 * Turns GoogleLoginHelper's three outcomes into results for AbsLoginActivity. A failure logs and
 * shows the generic login-failed toast, and an error shows its own message. Success wraps the id
 * token in a PlatformToken and calls MTAccount.loginByToken with the activity.
 */
package com.renvozo.meitupic.framework.account;

import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.res.R;

/**
 * Google login callback for AbsLoginActivity; it shows a toast on failure and logs into the
 * account SDK with the id token on success.
 */
class LoginActivityGoogleCallback implements GoogleLoginHelper.LoginCallback {

    /**
     * The activity handed to loginByToken on success.
     */
    final AbsLoginActivity activity;

    LoginActivityGoogleCallback(AbsLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onLoginFailed() {
        // Logs under AbsLoginActivity's tag, read through its getter.
        Debug.log(AbsLoginActivity.getLogTag(),"onLoginFailed ");
        ToastUtil.show(R.string.login_fail);
    }

    @Override
    public void onLoginError(String errorMessage) {
        // Empty or null messages are skipped so that no blank toast appears.
        if(!TextUtils.isEmpty(errorMessage))
            ToastUtil.show(errorMessage);
    }

    @Override
    public void onLoginSuccess(String idToken) {
        Debug.log(AbsLoginActivity.getLogTag(),"onLoginSuccess");
        // A new token object is built on each success.
        MTAccount.PlatformToken token = new MTAccount.PlatformToken();
        token.setAccessToken(idToken);
        // The id token is passed as the access token, tagged as the GOOGLE platform.
        MTAccount.loginByToken(activity, token, AccountSdkPlatform.GOOGLE);
    }
}
