/*
 * Answers the account SDK's web login page when it asks for a third-party login. Google goes
 * through GoogleLoginHelper, and its result comes back through onPlatformLoginResult to a
 * WebViewGoogleResultCallback, which logs in inside the web view. Other platforms are fetched from
 * SnsManager and given a WeakPlatformListener that holds the web view and request code. Their
 * activity results reach SnsManager through onActivityResult.
 */
package com.renvozo.meitupic.framework.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.renvozo.libmtsns.Facebook.PlatformFacebook;
import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;
import com.renvozo.libmtsns.Tencent.PlatformTencent;
import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.framwork.SnsManager;
import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.webview.core.CommonWebView;

/**
 * Answers the account SDK's web page when it asks for a third-party login: Google through its
 * sign-in helper, the others through their SNS platform, and hands the token back to that page.
 */
public class AccountPlatformLoginListener implements MTAccount.AccountSdkLoginFromWebListener {
    /**
     * A single helper serves both the start of a sign-in and its result.
     */
    private final GoogleLoginHelper googleLoginHelper = new GoogleLoginHelper();

    @Override
    public void onPlatformLogin(Activity activity, CommonWebView webView, AccountSdkPlatform platform, int requestCode) {
        if (platform == AccountSdkPlatform.GOOGLE) {
            // The cast needs the page's activity to be a FragmentActivity; any other type throws
            // ClassCastException.
            googleLoginHelper.startSignIn((FragmentActivity) activity, new WebViewGoogleSignInCallback(this, activity, webView, platform, requestCode));
            return;
        }
        // Each platform maps to its SNS class, for example SINA to PlatformSinaWeibo; any platform
        // not matched falls to PlatformWeixin.
        Class<?> type = platform == AccountSdkPlatform.FACEBOOK ? PlatformFacebook.class
                : platform == AccountSdkPlatform.QQ ? PlatformTencent.class
                : platform == AccountSdkPlatform.SINA ? PlatformSinaWeibo.class : PlatformWeixin.class;
        WeakPlatformListener listener = new WeakPlatformListener(activity);
        listener.setWebView(webView);
        listener.setLoginType(requestCode);
        Platform sns = SnsManager.getPlatform(activity, type);
        sns.setListener(listener);
        sns.login();
    }

    @Override
    public void onPlatformLoginResult(Activity activity, CommonWebView webView, AccountSdkPlatform platform,
                                      int requestCode, Intent data) {
        // The result always goes to the Google helper; platform and requestCode are only handed on
        // to the callback.
        googleLoginHelper.handleSignInResult(data, new WebViewGoogleResultCallback(this, activity, webView, platform, requestCode));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to SnsManager unfiltered.
        SnsManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
