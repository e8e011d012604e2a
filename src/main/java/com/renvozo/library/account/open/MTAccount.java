/*
 * Gathers the host app's account API. Nested types describe third-party tokens and host listeners.
 * Static methods build an AccountSdkExtra from the current client id with defaults applied and
 * start AccountSdkWebViewActivity, and getters read the host's saved login. Plain login and token
 * login differ only in the subtitle they put in the extra, while a token login inside an open web
 * view instead loads a redirect URL into that view. The login getters always read the host
 * client's stored bean, not a client a module switched to.
 */
package com.renvozo.library.account.open;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.activity.AccountSdkExtraDefaults;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.protocol.AccountSdkJsFunLoginAuth;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.TokenStore;
import com.renvozo.library.account.widget.AccountSdkMDTopBarView;
import com.renvozo.webview.core.CommonWebView;

/**
 * Entry of the account module for the host app: opens the account web pages (login, and the login
 * callback that hands a third-party token to the page) and reads the stored login of the host
 * client.
 */
public class MTAccount {

    /** A token a third-party platform gave after the user signed in there. */
    public static class PlatformToken {
        private String accessToken;
        private String refreshToken;
        /**
         * Kept as a string and passed on unchanged into the page parameters.
         */
        private String expiresIn;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public String getExpiresIn() {
            return expiresIn;
        }

        public void setExpiresIn(String expiresIn) {
            this.expiresIn = expiresIn;
        }
    }

    public interface LoginListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** Third-party logins the account page asks the host app for. */
    public interface AccountSdkLoginFromWebListener extends LoginListener {
        void onPlatformLogin(Activity activity, CommonWebView webView, AccountSdkPlatform platform, int requestCode);

        void onPlatformLoginResult(Activity activity, CommonWebView webView, AccountSdkPlatform platform, int requestCode, Intent data);

        void onDestroy(Activity activity);
    }

    public interface MTAccountBindListener {
        void onCreateTopBar(Activity activity, AccountSdkMDTopBarView topBar);
    }

    public interface AccountSdkBindFromWebListener extends MTAccountBindListener {
    }

    public interface MTAccountCallback {
        void onLoginSuccess();

        void onRegisterComplete();

        void onLoginComplete();
    }

    /** Opens the account login page. */
    public static void login(Activity activity) {
        AccountSdkExtra extra = AccountSdkExtraDefaults.applyDefaults(new AccountSdkExtra(AccountSdk.getClientId()));
        // For a plain login the subtitle is a copy of the default title; loginByToken instead puts
        // there the redirect address built from that same title.
        extra.subtitle = extra.title;
        AccountSdkWebViewActivity.start(activity, extra, -1);
    }

    /** Opens the account page's login callback with a third-party token. */
    public static void loginByToken(Activity activity, PlatformToken token, AccountSdkPlatform platform) {
        AccountSdkExtra extra = AccountSdkExtraDefaults.applyDefaults(new AccountSdkExtra(AccountSdk.getClientId()));
        // Action 0 is used here, while the in-view variant passes on the action the page asked
        // with.
        String params = AccountSdkJsFunLoginAuth.buildParams(0, token.getAccessToken(), token.getRefreshToken(),
                token.getExpiresIn(), platform.getValue());
        extra.subtitle = AccountSdkJsFunLoginAuth.buildLoginRedirectUrl(params, 0, extra.title, activity);
        AccountSdkWebViewActivity.start(activity, extra, -1);
    }

    public static void platformLogin(Activity activity, PlatformToken token, AccountSdkPlatform platform) {
        loginByToken(activity, token, platform);
    }

    /**
     * Hands a third-party token to the account page already open in the web view; the action is
     * the one the page asked the login with.
     */
    public static void loginByTokenInWebView(Activity activity, CommonWebView webView, PlatformToken token,
                                             AccountSdkPlatform platform, int action) {
        String params = AccountSdkJsFunLoginAuth.buildParams(action, token.getAccessToken(), token.getRefreshToken(),
                token.getExpiresIn(), platform.getValue());
        // The redirect is built on the address the web view currently shows rather than on the
        // default title, so the page already in view receives the token.
        String url = AccountSdkJsFunLoginAuth.buildLoginRedirectUrl(params, action, webView.getUrl(), activity);
        // An empty redirect loads nothing, and the page stays as it is.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public static void platformLoginFromWeb(Activity activity, CommonWebView webView, PlatformToken token,
                                            AccountSdkPlatform platform, int action) {
        loginByTokenInWebView(activity, webView, token, platform, action);
    }

    /**
     * Uses readClientId, the manifest id, so the getters below report the host's own login even
     * while getClientId returns a module's client.
     */
    private static AccountSdkLoginConnectBean hostLogin() {
        return TokenStore.loadLoginBean(AccountSdk.readClientId());
    }

    public static String getUserId() {
        return hostLogin().getId_ex();
    }

    public static String getRefreshToken() {
        return hostLogin().getRefresh_token();
    }

    public static long getExpiresAt() {
        return hostLogin().getExpires_at();
    }

    public static long getRefreshExpiresAt() {
        return hostLogin().getRefresh_expires_at();
    }
}
