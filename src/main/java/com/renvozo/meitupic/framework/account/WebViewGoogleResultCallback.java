/*
 * Google sign-in callback built by AccountPlatformLoginListener.onPlatformLoginResult. A failure
 * logs and shows the generic toast, and an error shows its message. Success wraps the id token in
 * a PlatformToken and calls MTAccount.loginByTokenInWebView with the activity, web view, platform
 * and request code captured when the callback was built, so the login finishes in the page that
 * asked for it.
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
 * A second web view Google login callback, the same as the first. It keeps the activity, web view,
 * platform and request code for finishing the login inside the web view.
 */
class WebViewGoogleResultCallback implements GoogleLoginHelper.LoginCallback {

    final AccountPlatformLoginListener owner;
    final Activity activity;
    final CommonWebView webView;
    /**
     * Passed on as given, not fixed to GOOGLE as in the activity callbacks.
     */
    final AccountSdkPlatform platform;
    /**
     * The request code the web page asked with, returned to it with the token.
     */
    final int requestCode;

    WebViewGoogleResultCallback(AccountPlatformLoginListener owner, Activity activity, CommonWebView webView, AccountSdkPlatform platform, int requestCode){
        this.owner = owner;
        this.activity = activity;
        this.webView = webView;
        this.platform = platform;
        this.requestCode = requestCode;
    }
    @Override
    public void onLoginFailed() {
        // Logs under the AccountPlatformLoginListener tag, so its lines group with the listener's.
        Debug.log("AccountPlatformLoginListener","onLoginFailed ");
        ToastUtil.show(R.string.login_fail);
    }

    @Override
    public void onLoginError(String errorMessage) {
        // A toast appears only when the message is non-empty.
        if(!TextUtils.isEmpty(errorMessage))
        ToastUtil.show(errorMessage);
    }

    @Override
    public void onLoginSuccess(String idToken) {
        Debug.log("AccountPlatformLoginListener","onLoginSuccess");
        // A new token object is built on each success, so no earlier token is reused.
        MTAccount.PlatformToken token = new MTAccount.PlatformToken();
        token.setAccessToken(idToken);
        // The id token is passed as the access token, along with the stored platform and request
        // code.
        MTAccount.loginByTokenInWebView(activity, webView, token, platform, requestCode);
    }
}
