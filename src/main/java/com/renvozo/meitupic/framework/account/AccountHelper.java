/*
 * Exposes account state through static methods over two stores: the account SDK (TokenStore,
 * AccountSdk, MTAccount) for the token and user id, and a private SharedPreferences file for the
 * community uid and the saved UserBean as JSON. Plain sign-in checks read only the token store,
 * while the uid-based checks also need a non-zero uid in prefs. markLogout runs LogoutRunnable on
 * a new thread, which clears prefs, the uid and the tokens in order. Writes use apply, so they are
 * queued for disk, but readers in the same process see them at once.
 */
package com.renvozo.meitupic.framework.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.renvozo.account.MemberCallback;
import com.google.gson.Gson;
import com.renvozo.libmtsns.Facebook.PlatformFacebook;
import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;
import com.renvozo.libmtsns.Tencent.PlatformTencent;
import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.TokenRefresher;
import com.renvozo.library.account.util.TokenStore;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.mtcommunity.common.bean.UserBean;

/**
 * The signed-in account as the app sees it: the account SDK's token and user id, the community
 * uid bound to it, and the saved community profile.
 */
public class AccountHelper {
    /**
     * Name of the private preferences file that holds the keys uid and user.
     */
    private static final String PREFS = "account_helper";

    /**
     * Looked up from the application context on each call; the platform returns the same instance
     * for the same name.
     */
    private static SharedPreferences prefs() {
        return BaseApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Only the token's validity for the current client id counts; the uid in prefs plays no part.
     */
    public static boolean isLoggedIn() {
        return TokenStore.isTokenValid(AccountSdk.getClientId());
    }

    /**
     * Signed in, and the member state read last says VIP.
     */
    public static boolean isVipUser() {
        // Short-circuits, so MemberInfoTask.isVip is not asked when no one is signed in.
        return isLoggedIn() && com.renvozo.meitupic.framework.account.workflow.MemberInfoTask.isVip();
    }

    /**
     * Signed in and the community profile is bound (uid set).
     */
    public static boolean isFullyLoggedIn() {
        // A device with a stored uid but no valid token still answers false.
        return isLoggedIn() && getUid() != 0;
    }

    public static String getClientId() {
        return AccountSdk.getClientId();
    }

    public static String getAccessToken() {
        return AccountSdk.getAccessToken(AccountSdk.getClientId());
    }

    /**
     * Returns the same value as getAccessToken.
     */
    public static String getToken() {
        return getAccessToken();
    }

    /**
     * The account SDK's user id, 0 when signed out.
     */
    public static long getUserId() {
        // A null, empty or non-numeric id all yield 0: for example "123" gives 123 and "abc" gives
        // 0.
        String id = MTAccount.getUserId();
        try {
            return TextUtils.isEmpty(id) ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The id used when no account is signed in: the community uid last bound on this device.
     */
    public static long getDefaultUserId() {
        // Same as getUid, so it is 0 if no uid was ever stored or logout reset it.
        return getUid();
    }

    public static long getUid() {
        // 0 when no uid has been stored.
        return prefs().getLong("uid", 0);
    }

    /**
     * Binds (login) or unbinds the community uid, also for the app's push and analytics.
     */
    public static void updateUid(long uid, boolean login) {
        // The uid is written before the bind or unbind call; logout passes 0 with login false.
        prefs().edit().putLong("uid", uid).apply();
        if (login) {
            ModuleLauncher.bindUid(uid);
        } else {
            ModuleLauncher.unbindUid();
        }
    }

    public static void saveUser(UserBean user) {
        // Overwrites any earlier profile under the key user.
        prefs().edit().putString("user", new Gson().toJson(user)).apply();
    }

    public static UserBean getUserBean() {
        String json = prefs().getString("user", null);
        // A missing key returns null without parsing.
        return json == null ? null : new Gson().fromJson(json, UserBean.class);
    }

    /**
     * Forgets the saved profile of the session.
     */
    public static void clearSession() {
        // Removes only the profile; the uid stays.
        prefs().edit().remove("user").apply();
    }

    /**
     * Forgets the account SDK's tokens.
     */
    public static void clearAccount() {
        TokenStore.clearAll();
    }

    /**
     * Forgets everything this helper saved for the signed-in user.
     */
    public static void clearLoginInfo() {
        // clear empties the whole file, so the uid and the profile go together; the account SDK's
        // tokens are not touched here.
        prefs().edit().clear().apply();
    }

    /**
     * Signs out: clears account, community and cached data, then posts the logout event.
     */
    public static void markLogout() {
        // Returns at once; the work runs on a new thread named account-logout with no session
        // callback, so callers learn it finished only through the posted AccountEvent.
        new Thread(new LogoutRunnable(null), "account-logout").start();
    }

    /**
     * 10109 and 10111: the server no longer accepts the token (see TokenRefresher).
     */
    public static boolean isTokenInvalid(int code) {
        // Any other code, including 0, gives false.
        return code == 10109 || code == 10111;
    }

    /**
     * Refreshes the account SDK's token when it needs it, then tells the callback.
     */
    public static void refreshAccount(MemberCallback callback) {
        // The callback is called as soon as refreshIfNeeded returns, whether or not a refresh took
        // place.
        TokenRefresher.refreshIfNeeded(getClientId());
        callback.onResult();
    }

    public static void login(Activity activity, int requestCode, String requestTag) {
        // A new AccountLoginManager is made for each call.
        new AccountLoginManager(activity).startLogin(requestCode, requestTag);
    }

    /**
     * The analytics label of a login request.
     */
    public static String getEventValue(int requestCode) {
        // The request code as decimal text, so 12 becomes "12".
        return String.valueOf(requestCode);
    }

    public static AccountSdkPlatform toAccountPlatform(Platform platform) {
        // Google has no branch here; any other platform, or null, gives null.
        if (platform instanceof PlatformFacebook) {
            return AccountSdkPlatform.FACEBOOK;
        } else if (platform instanceof PlatformTencent) {
            return AccountSdkPlatform.QQ;
        } else if (platform instanceof PlatformSinaWeibo) {
            return AccountSdkPlatform.SINA;
        } else if (platform instanceof PlatformWeixin) {
            return AccountSdkPlatform.WECHAT;
        }
        return null;
    }

    /**
     * The token a platform's login left, as the account SDK takes it: Facebook's access token or
     * the code of WeChat's login answer.
     */
    public static MTAccount.PlatformToken toPlatformToken(Activity activity, Platform platform) {
        // Facebook gives a token only while its SDK holds a current access token; otherwise the
        // code goes on to the WeChat check.
        if (platform instanceof PlatformFacebook && AccessToken.getCurrentAccessToken() != null) {
            MTAccount.PlatformToken token = new MTAccount.PlatformToken();
            token.setAccessToken(AccessToken.getCurrentAccessToken().getToken());
            return token;
        }
        if (platform instanceof PlatformWeixin) {
            MTAccount.PlatformToken token = new MTAccount.PlatformToken();
            // WeChat's auth code is carried in the access token slot.
            token.setAccessToken(((PlatformWeixin) platform).getAuthCode());
            return token;
        }
        // Any other platform gives null.
        return null;
    }
}
