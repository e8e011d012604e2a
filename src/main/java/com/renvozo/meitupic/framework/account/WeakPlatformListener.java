/*
 * Receives third-party platform authorization callbacks and turns a successful one into an account
 * login. The activity is held weakly, so a pending platform callback does not keep it alive, and
 * callbacks are ignored once it has been collected. On error code 0, onStatus builds a platform
 * token and, if it has an access token, calls onPlatformLogin. That method uses native login for
 * an AbsLoginActivity and web login otherwise, passing the last values given to setWebView and
 * setLoginType. Codes -1002 and -1003 finish the activity, -1011 and -1005 show toasts, and every
 * other code is only logged.
 */
package com.renvozo.meitupic.framework.account;

import android.app.Activity;
import android.text.TextUtils;

import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.libmtsns.framwork.model.ErrorInfo;
import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.libmtsns.framwork.platform.PlatformListener;
import com.renvozo.resources.R;
import com.renvozo.webview.core.CommonWebView;

import java.lang.ref.WeakReference;

public class WeakPlatformListener extends PlatformListener {

    private WeakReference<Activity> activityRef;
    private int loginType;
    private CommonWebView webView;

    /**
     * Leaves activityRef null, so setActivity has to be called before onCancel or onStatus, both
     * of which dereference it.
     */
    public WeakPlatformListener() {

    }

    public WeakPlatformListener(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Uses the activity it is given, not the weak reference, so it can also be called directly.
     */
    public void onPlatformLogin(Activity activity, MTAccount.PlatformToken token, Platform platform) {
        if (activity instanceof AbsLoginActivity) {
            Debug.log("WeakPlatformListener", "onPlatformLogin from login activity " + activity + "   " +  this);
            MTAccount.platformLogin(activity, token, AccountHelper.toAccountPlatform(platform));
        } else {
            Debug.log("WeakPlatformListener", "onPlatformLogin from sdk activity " + activity + "   " +  this);
            // Web login uses whatever webView and loginType were last set; both start as null and
            // 0.
            MTAccount.platformLoginFromWeb(activity, webView, token, AccountHelper.toAccountPlatform(platform), loginType);
        }
    }

    public void setWebView(CommonWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onCancel(Platform platform, int extra) {
        Debug.log("WeakPlatformListener", "onCancel");
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
    }

    @Override
    public void onStatus(Platform platform, int id, ErrorInfo info, Object... obj) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // A status without error info is ignored.
        if (info == null) {
            return;
        }

        switch (info.getErrorCode()) {
            case 0:
                MTAccount.PlatformToken token = AccountHelper.toPlatformToken(activity, platform);
                // If no token or access token is available, nothing more happens and no toast is
                // shown.
                if (token != null && !TextUtils.isEmpty(token.getAccessToken())) {
                    onPlatformLogin(activity, token, platform);
                    Debug.log("WeakPlatformListener", "RESULT OK");
                }
                break;
            case -1008:
                Debug.log("WeakPlatformListener", "RESULT_USER_CANCEL");
                break;
            case -1003:
            // Both codes finish the activity.
            case -1002:
                Debug.log("WeakPlatformListener", "RESULT_RELOGIN RESULT_LOGIN_FIRST");
                activity.finish();
                break;
            case -1011:
                ToastUtil.show(R.string.login_fail);
                Debug.log("WeakPlatformListener", "RESULT_UNKNOW" + info.getMessage());
                break;
            case -1005:
                ToastUtil.show(R.string.feedback_error_network);
                break;
            default:
                Debug.log("WeakPlatformListener", "RESULT_UNKNOW" + info.getMessage());
        }
    }
}
