/*
 * Handles the UserApi reply that performLogin requests. On success it stores the user through
 * AccountHelper on the callback thread and hands the rest to LoginCallbackTask on the UI thread.
 * On failure, all work runs on the UI thread in a set order: retry codes post result 4, and two
 * server error codes take the suggested-profile path. Any other failure clears the session and
 * shows a toast.
 */
package com.renvozo.meitupic.framework.account;

import android.app.Activity;
import android.text.TextUtils;

import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.impl.ResponseCallback;
import com.renvozo.resources.R;

/**
 * 记录登录回调
 */

class LoginRequestCallback extends ResponseCallback<UserBean> {

    final AccountLoginManager manager;
    final Activity activity;
    final boolean isOk;

    LoginRequestCallback(AccountLoginManager manager, Activity activity, boolean isOk) {
        this.manager = manager;
        this.activity = activity;
        this.isOk = isOk;
    }

    @Override
    public void handleResponseSuccess(UserBean user, boolean isFromCache) {
        super.handleResponseSuccess(user, isFromCache);
        AccountHelper.saveUser(user);
        manager.runOnUi(LoginCallbackTask.create(this, user, isOk, activity));
    }

    @Override
    public void handleResponseFailure(final ResponseBean bean) {
        super.handleResponseFailure(bean);
        // If the activity is already gone, runOnUi drops this task, and the session is then not
        // cleared.
        manager.runOnUi(new Runnable() {
            @Override
            public void run() {

                // The dialog is dismissed first, so it closes whichever branch follows.
                manager.dismissProgressDialog(activity);

                if (manager.isRetryCode()) {
                    manager.postLoginResult(4, isOk);
                    if (activity != null) {
                        activity.finish();
                    }
                    return;
                }

                // These two error codes take the same path as a confirmed login on a non-retry
                // code: the suggested profile is saved and the account info page opens.
                if (bean.getError_code() == 2000002 || bean.getError_code() == 3040011) {
                    manager.saveSuggestedAccount();
                    if (activity != null) {
                        activity.finish();
                    }
                    return;
                }

                AccountHelper.clearSession();
                // The server message is shown when present; otherwise the network error text is
                // used.
                if (TextUtils.isEmpty(bean.getMsg())) {
                    ToastUtil.show(R.string.feedback_error_network);
                } else {
                    ToastUtil.show(bean.getMsg());
                }
            }
        });
    }
}
