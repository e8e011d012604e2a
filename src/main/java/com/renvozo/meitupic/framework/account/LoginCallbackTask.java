/*
 * Finishes a successful user-info fetch on the UI thread. A progress dialog that is still showing
 * means the login was not cancelled. In that case it saves the user to the community database,
 * sets the uid as logged in, posts result 0, dismisses the dialog and finishes the activity. If
 * the dialog was cancelled, only the dismissal runs.
 */
package com.renvozo.meitupic.framework.account;

import android.app.Activity;

import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.database.CommunityDatabase;

/**
 * 记录登录回调任务类
 */

final class LoginCallbackTask implements Runnable {

    private final LoginRequestCallback callback;
    private final UserBean userBean;
    private final boolean isOk;
    private final Activity activity;

    public static Runnable create(LoginRequestCallback callback, UserBean userBean, boolean isOk, Activity activity) {
        return new LoginCallbackTask(callback, userBean, isOk, activity);
    }

    private LoginCallbackTask(LoginRequestCallback callback,
                              UserBean userBean, boolean isOk, Activity activity) {
        this.callback = callback;
        this.userBean = userBean;
        this.isOk = isOk;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Cancelling the dialog clears the session, so a hidden dialog means the fetched user must
        // not be committed.
        final boolean share = (callback.manager.progressDialog != null && callback.manager.progressDialog.isShowing());
        if (share) {
            CommunityDatabase.getInstance().saveUser(userBean);
            AccountHelper.updateUid(userBean.getUid(), true);
            callback.manager.postLoginResult(0, isOk);
            callback.manager.dismissProgressDialog(activity);
            if (activity != null) {
                activity.finish();
            }
        } else {
            callback.manager.dismissProgressDialog(activity);
        }


    }
}
