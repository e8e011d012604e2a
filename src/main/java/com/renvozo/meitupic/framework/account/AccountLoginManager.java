/*
 * Drives the login flow for one activity and reports each outcome to the rest of the app as an
 * AccountEvent on the default EventBus. startLogin records the request code and tag and hands off
 * to MTAccount.login, and performLogin later takes the outcome. For a confirmed login it either
 * posts result 4 for the retry codes or saves the suggested profile and opens the account info
 * page. Otherwise it shows a cancelable progress dialog and fetches user info with a
 * LoginRequestCallback, which calls back through runOnUi, postLoginResult and
 * dismissProgressDialog. The constructor registers a bus subscriber and resets the session, so
 * every instance needs a matching release call.
 */
package com.renvozo.meitupic.framework.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.renvozo.analytics.EventLogger;
import com.renvozo.account.AccountEvent;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.protocol.AccountSdkJsFunLoginConnected;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.TokenStore;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.dialog.ProgressDialog;
import com.renvozo.library.uxkit.util.json.GsonProvider;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.mtcommunity.accounts.login.AccountsInfoActivity;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.database.CommunityDatabase;
import com.renvozo.mtcommunity.common.network.api.UserApi;
import com.renvozo.mtcommunity.common.statistics.CommunityStatistics;
import com.renvozo.mtxx.analytics.EventIds;
import com.renvozo.resources.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/**
 * 登录管理类
 */

public class AccountLoginManager {

    /**
     * Replaced on each showProgressDialog call; LoginCallbackTask reads whether it is still
     * showing to decide whether the fetched user should be kept.
     */
    protected ProgressDialog progressDialog;

    private Activity activity;
    private ProgressDialog messageDialog;
    /**
     * Registered in the constructor and unregistered in release; it holds a reference back to this
     * manager.
     */
    private AccountBusSubscriber busSubscriber = new AccountBusSubscriber(this);
    /**
     * Stays -1 until startLogin, postBindResult or postLogoutResult overwrite it; it goes into
     * every AccountEvent and every logged event value.
     */
    private int requestCode = -1;
    private String requestTag = "default_tag";

    /**
     * Set by recordRegisterFrom and passed to the account info page only when non-empty.
     */
    private String registerFrom;

    public AccountLoginManager(Activity activity) {
        this.activity = activity;
        EventBus.getDefault().register(busSubscriber);

        initSession();
    }



    /**
     * Codes 0 and 4 show the success toast, 1 shows the failure toast, and any other code shows
     * none; the event is posted in every case. Only an AbsLoginActivity that is still alive is
     * finished.
     */
    void postLoginResult(int resultCode, boolean isSuccess) {
        switch (resultCode) {
            case 0:
                ToastUtil.show(BaseApplication.getApplication().getString(R.string.login_success));
                break;
            case 1:
                ToastUtil.show(BaseApplication.getApplication().getString(R.string.login_fail));
                break;
            case 4:
                ToastUtil.show(BaseApplication.getApplication().getString(R.string.login_success));
                break;
        }

        AccountEvent event = new AccountEvent(resultCode);
        event.setSuccess(isSuccess);
        event.setRequest(requestCode,requestTag);
        EventBus.getDefault().post(event);

        if (getActiveActivity() != null && activity instanceof AbsLoginActivity) {
            activity.finish();
        }
    }

    /**
     * Returns silently if either the given or the stored activity is finishing or gone, leaving
     * the previous progressDialog reference in place.
     */
    private void showProgressDialog(Activity activity) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (getActiveActivity() == null) {
                return;
            }
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // Backing out of the dialog clears the session, and because the dialog then no longer
            // shows, LoginCallbackTask will skip saving the user it fetched.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AccountHelper.clearSession();
                }
            });
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setType(0);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    

    void performLogin(Activity activity, boolean isOk) {
        // Runs on both paths, before the login outcome is handled.
        AbTestManager.initAbAnalytics();
        if (isOk) {
            EventLogger.logEvent(EventIds.ACCOUNT_LOGIN_OK, "分类", AccountHelper.getEventValue(requestCode));
            dismissMessage();
            // Retry codes report result 4 straight away; every other code goes through
            // saveSuggestedAccount, which opens the account info page.
            if (isRetryCode()) {
                postLoginResult(4, true);
            } else {
                saveSuggestedAccount();
            }

            // Finishes the activity passed in, which need not be the one this manager holds.
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        EventLogger.logEvent(EventIds.ACCOUNT_LOGIN_SYNC, "分类", AccountHelper.getEventValue(requestCode));
        showProgressDialog(activity);

        // isOk is always false here, because the true case returned above; the callback carries it
        // through to postLoginResult.
        new UserApi().requestUserInfo(new LoginRequestCallback(this, activity, isOk));
    }

    /**
     * When the stored activity is gone the task is dropped, so neither dialog dismissal nor result
     * posting happens.
     */
    void runOnUi(Runnable task) {
        Activity act = getActiveActivity();
        if (act != null) {
            act.runOnUiThread(task);
        }
    }

    private void logStatistics(String eventId, JsonObject args) {
        CommunityStatistics.getInstance().logEvent(eventId, args);
    }

    /**
     * Maps the platform resolved from extra to a register source: WeChat "2", Sina "3", QQ "4",
     * Facebook "5", Google "6", and "1" for an empty extra or any other platform. registerFrom is
     * stored either way, and the statistics event is logged only for a new registration.
     */
    private void recordRegisterFrom(String extra, boolean isNewRegister) {
        String from = "1";
        if (!TextUtils.isEmpty(extra)) {
            AccountSdkPlatform platform = AccountSdkJsFunLoginConnected.findPlatform(extra);
            if (platform == AccountSdkPlatform.FACEBOOK) {
                from = "5";
            } else if (platform == AccountSdkPlatform.QQ) {
                from = "4";
            } else if (platform == AccountSdkPlatform.SINA) {
                from = "3";
            } else if (platform == AccountSdkPlatform.WECHAT) {
                from = "2";
            } else if (platform == AccountSdkPlatform.GOOGLE) {
                from = "6";
            } else {
                from = "1";
            }
        }

        registerFrom = from;
        if (isNewRegister) {
            JsonObject args = new JsonObject();
            args.addProperty("from", from);
            logStatistics("register", args);
        }
    }

    /**
     * Does nothing if the given activity is finishing, no dialog was ever created, or the stored
     * activity is gone; any exception from dismiss is only printed.
     */
    final void dismissProgressDialog(Activity activity) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (progressDialog == null) {
                return;
            }
            if (getActiveActivity() == null) {
                return;
            }
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes whose login result goes straight back to the caller
     * instead of opening the account info page.
     */
    final boolean isRetryCode() {
        return requestCode == 11
                || requestCode == 12
                || requestCode == 14
                || requestCode == 16
                || requestCode == 18
                || requestCode == 22
                || requestCode == 23;
    }

    /**
     * Resets the uid to 0, then copies each non-empty field from the suggested-info JSON of the
     * stored login bean into a UserBean under the current uid and saves it. The account info page
     * opens even when the bean is invalid or the JSON parses to null.
     */
    final void saveSuggestedAccount() {
        AccountHelper.updateUid(0, false);

        AccountSdkLoginConnectBean loginBean = TokenStore.loadLoginBean(AccountSdk.readClientId());
        if (TokenStore.isBeanValid(loginBean)) {
            String extra = loginBean.getSuggested_info_ex();
            MTAccountBean accountBean = GsonProvider.getGson().fromJson(extra, MTAccountBean.class);
            UserBean userBean = new UserBean();
            userBean.setUid(AccountHelper.getUid());

            if (accountBean != null) {
                if (!TextUtils.isEmpty(accountBean.getAvatar())) {
                    userBean.setAvatar_url(accountBean.getAvatar());
                }
                if (!TextUtils.isEmpty(accountBean.getScreen_name())) {
                    userBean.setScreen_name(accountBean.getScreen_name());
                }
                if (!TextUtils.isEmpty(accountBean.getGender())) {
                    userBean.setGender(accountBean.getGender());
                }
                userBean.setCountry_id(accountBean.getCountry());
                userBean.setProvince_id(accountBean.getProvince());
                userBean.setCity_id(accountBean.getCity());

                if (!TextUtils.isEmpty(accountBean.getBirthday())) {

                    // The birthday is read as year-month-day, so "1990-05-17" sets year 1990,
                    // month index 4 and day 17. The time of day stays at the current time, and the
                    // result is stored in seconds.
                    String[] dateArgs = accountBean.getBirthday().split("-");
                    Calendar calendar = Calendar.getInstance();
                    // Calendar months are zero-based
                    calendar.set(Integer.parseInt(dateArgs[0]), Integer.parseInt(dateArgs[1]) - 1, Integer.parseInt(dateArgs[2]));
                    userBean.setBirthday(calendar.getTimeInMillis() / 1000);
                }

                CommunityDatabase.getInstance().saveUser(userBean);
            }
        }
        openAccountInfo();
    }

    /**
     * Passes the request code and tag on, so the info page can tag its own results, then finishes
     * the login activity.
     */
    private void openAccountInfo() {
        Activity activity = getActiveActivity();
        if (activity != null) {
            EventLogger.logEvent(EventIds.ACCOUNT_CREATE_INFO, "分类", AccountHelper.getEventValue(requestCode));
            Intent intent = new Intent(activity, AccountsInfoActivity.class);
            intent.putExtra("current_tag", "tag_create");
            if (!TextUtils.isEmpty(registerFrom)) {
                intent.putExtra("statistics_register_from", registerFrom);
            }
            intent.putExtra("account_request_code", requestCode);
            intent.putExtra("request_tag", requestTag);
            activity.startActivity(intent);
            if (activity instanceof AbsLoginActivity) {
                activity.finish();
            }
        }
    }

    protected void initSession() {
        AccountHelper.updateUid(0, false);
        AccountHelper.clearSession();
    }

    /**
     * The code and tag are stored before login starts, so later events and logs carry them.
     */
    public void startLogin(int requestCode, String requestTag) {
        this.requestCode = requestCode;
        this.requestTag = requestTag;
        MTAccount.login(activity);
    }

    /**
     * A single dialog is created lazily with whichever activity is active on the first call and
     * then reused; while it is showing, a new message is ignored.
     */
    public void showMessage(String message) {
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }
        try {
            if (messageDialog == null) {
                messageDialog = new ProgressDialog(activity);
                messageDialog.setCancelable(true);
                messageDialog.setCanceledOnTouchOutside(false);
            }
            if (messageDialog != null && !messageDialog.isShowing()) {
                messageDialog.setMessage(message);
                messageDialog.setType(0);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDefaultMessage() {
        showMessage(null);
    }

    /**
     * After this call getActiveActivity returns null, so runOnUi and every dialog helper become
     * no-ops.
     */
    public void release() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        activity = null;
        EventBus.getDefault().unregister(busSubscriber);
    }

    /**
     * Overwrites the stored request, then posts event code 5 without setting the success flag.
     */
    public void postBindResult(int requestCode, String requestTag) {
        this.requestCode = requestCode;
        this.requestTag = requestTag;
        AccountEvent event = new AccountEvent(5);
        event.setRequest(requestCode, requestTag);
        EventBus.getDefault().post(event);
    }

    /**
     * Dismissal runs on the UI thread and is skipped when no activity is active.
     */
    public void dismissMessage() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            }
        });
    }

    public void postLogoutResult(int requestCode, String requestTag) {
        this.requestCode = requestCode;
        this.requestTag = requestTag;
        EventLogger.logEvent(EventIds.ACCOUNT_LOGOUT, "分类", AccountHelper.getEventValue(requestCode));
        // The logout is marked before event 7 is posted, so listeners see the logged-out state.
        AccountHelper.markLogout();
        AccountEvent event = new AccountEvent(7);
        event.setRequest(requestCode, requestTag);
        EventBus.getDefault().post(event);
    }

    /**
     * isDestroyed exists only from API 17, so older devices rely on the isFinishing check alone.
     */
    protected Activity getActiveActivity() {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        final boolean deviceHigher17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        if (deviceHigher17 && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }
}
