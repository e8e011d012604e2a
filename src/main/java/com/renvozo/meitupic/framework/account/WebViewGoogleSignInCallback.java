/*
 * Receives the result of a Google sign-in started for a page in a web view and turns it into
 * account actions. Failures and errors become toasts, and a success hands the ID token to
 * MTAccount so the login completes in that same web view.
 */
package com.renvozo.meitupic.framework.account;

import android.app.Activity;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.res.R;
import com.renvozo.webview.core.CommonWebView;

/**
 * Google login callback for the web view flow. It keeps the activity, web view, platform and
 * request code so that a successful Google login can finish inside that same web view.
 */
class WebViewGoogleSignInCallback implements GoogleLoginHelper.LoginCallback {

    final AccountPlatformLoginListener owner;
    final Activity activity;
    final CommonWebView webView;
    final AccountSdkPlatform platform;
    /**
     * Passed unchanged to loginByTokenInWebView on success.
     */
    final int requestCode;

    /**
     * All five values are stored as given; nothing here checks them for null.
     */
    WebViewGoogleSignInCallback(AccountPlatformLoginListener owner, Activity activity, CommonWebView webView, AccountSdkPlatform platform, int requestCode){
        this.owner = owner;
        this.activity = activity;
        this.webView = webView;
        this.platform = platform;
        this.requestCode = requestCode;
    }
    @Override
    public void onLoginFailed() {
        // A failure carries no message, so a fixed string resource is shown instead.
        Debug.log("AccountPlatformLoginListener","onLoginFailed ");
        ToastUtil.show(R.string.login_fail);
    }

    @Override
    public void onLoginError(String errorMessage) {
        // Blank or null error messages are skipped and show no toast.
        if(!TextUtils.isEmpty(errorMessage))
        ToastUtil.show(errorMessage);
    }

    @Override
    public void onLoginSuccess(String idToken) {
        Debug.log("AccountPlatformLoginListener","onLoginSuccess");
        // The Google ID token travels in the token's access-token slot, and no other token field
        // is set.
        MTAccount.PlatformToken token = new MTAccount.PlatformToken();
        token.setAccessToken(idToken);
        // Unlike the activity callbacks, this one uses the platform it was given rather than a
        // fixed GOOGLE. It also passes the request code through.
        MTAccount.loginByTokenInWebView(activity, webView, token, platform, requestCode);
    }
}
