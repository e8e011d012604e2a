package com.renvozo.meitupic.framework.account;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.webview.core.CommonWebView;

/**
 * Signs in with Google for the account SDK's web page and hands the id token back to that page.
 */
public class AccountPlatformLoginListener {
    private final GoogleLoginHelper googleLoginHelper = new GoogleLoginHelper();

    public void login(FragmentActivity activity, CommonWebView webView, AccountSdkPlatform platform, int requestCode) {
        googleLoginHelper.startSignIn(activity, new AccountPlatformLoginListener$1(this, activity, webView, platform, requestCode));
    }

    public void onActivityResult(FragmentActivity activity, CommonWebView webView, AccountSdkPlatform platform,
                                 int requestCode, Intent data) {
        googleLoginHelper.handleSignInResult(data, new AccountPlatformLoginListener$2(this, activity, webView, platform, requestCode));
    }
}
