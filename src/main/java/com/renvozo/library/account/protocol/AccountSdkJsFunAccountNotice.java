/*
 * Processes account notices sent by the web page, each carrying a code and a data string. Values
 * come from a JavaScript callback when the URI has a handler code, and otherwise from the URI
 * query. Both paths call handleUserUpdate first and only then post an ActivityClientIdEvent with
 * the activity, code and data, so subscribers see stored state already updated. Depending on the
 * code, user details are written to the account history and to the "PREFERENCES_KEY_USER" entry of
 * the "ACCOUNT_TABLE" preferences, settings are refreshed, or the listener is told to dismiss.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.renvozo.library.account.bean.AccountSdkUserExBean;
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.event.ActivityClientIdEvent;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountPrefs;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.JsonUtil;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSdkJsFunAccountNotice extends BaseJsHandler {

    public static class Model implements UnProguard {

    }

    @Override
    public void onPrepare(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, final Activity activity, CommonWebView webView) {
        ParamsScript script = new ParamsScript(activity, webView, uri);
        if (script.hasHandlerCode()) {
            // Parameters arrive through notify as raw JSON rather than through the typed model, so
            // onReceiveValue is left empty.
            script.runRequest(script.new MTScriptParamsCallback<Model>(Model.class) {
                @Override
                protected void onReceiveValue(Model model) {

                }

                @Override
                protected void notify(String param) {
                    try {
                        // A param that is not JSON throws here, so on this path neither the update
                        // nor the event happens; missing keys become empty strings through
                        // optString.
                        JSONObject js = new JSONObject(param);
                        String code = js.optString("code");
                        String data = js.optString("data");

                        handleUserUpdate(code, data);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ActivityClientIdEvent(activity, code, data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // On the query path the event is posted whatever the code, including codes that
            // handleUserUpdate ignores.
            String code = getQueryParam(uri, "code");
            String data = getQueryParam(uri, "data");
            handleUserUpdate(code, data);
            org.greenrobot.eventbus.EventBus.getDefault().post(new ActivityClientIdEvent(activity, code, data));
        }
        return true;
    }

    @Override
    public void onComplete(Uri uri) {
    }

    /**
     * Only codes "5000", "5001", "5003", "2000" and "2001" have an effect; any other code,
     * including null, is ignored, because the literal is the receiver of equals.
     */
    private void handleUserUpdate(String code, String data) {
        if ("5000".equals(code)) {
            AccountSdkLog.debug("update user info:" + data);
            try {
                // For "5000", data must be a JSON object of the user; it is stored whole as the
                // saved user, replacing the earlier entry, and nothing is written if it does not
                // parse.
                JSONObject temp = new JSONObject(data);
                AccountSdkUserHistoryBean user = new AccountSdkUserHistoryBean();
                user.setUid(temp.optString("id"));
                user.setAvatar(temp.optString("avatar"));
                user.setScreen_name(temp.optString("screen_name"));
                user.setPhone_cc(temp.optString("phone_cc"));
                user.setEmail(temp.optString("email"));
                user.setPhone(temp.optString("phone"));

                AccountPrefs.updateUserHistory(user);

                Context context = BaseApplication.getApplication();
                SharedPreferences preferences = context.getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("PREFERENCES_KEY_USER", data);
                // apply changes the in-memory preferences at once and writes them to disk
                // asynchronously.
                editor.apply();

                AccountSdkLog.debug("update info finish:" + data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("5001".equals(code)) {
            AccountSdkLog.debug("clear history user info");
            AccountSdk.refreshSettings();
        } else if ("5003".equals(code)) {
            JsHandlerListener listener = getListener();
            if (listener != null) {
                listener.onDismiss();
            }
        } else if ("2001".equals(code) || "2000".equals(code)) {
            AccountSdkLog.debug("user change phone success" + data);
            try {
                JSONObject temp = new JSONObject(data);
                AccountSdkUserHistoryBean user = new AccountSdkUserHistoryBean();
                // Only the phone fields change here, and the uid comes from the signed-in account
                // rather than from data.
                user.setUid(MTAccount.getUserId());
                user.setPhone_cc(temp.optString("phone_cc"));
                user.setPhone(temp.optString("phone"));
                AccountPrefs.updateUserHistory(user);

                Context context = BaseApplication.getApplication();
                SharedPreferences preferences = context.getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
                // Merges the new phone into the stored user JSON; if no entry is stored or it
                // yields no bean, the stored entry is left unchanged while the history update
                // above has already happened.
                String providerUser = preferences.getString("PREFERENCES_KEY_USER", "");
                AccountSdkLog.debug("original user data: " + providerUser);
                AccountSdkUserExBean exBean = JsonUtil.fromJson(providerUser, AccountSdkUserExBean.class);
                if (exBean != null && user != null) {
                    exBean.setPhone_cc(user.getPhone_cc());
                    exBean.setPhone(user.getPhone());
                    SharedPreferences.Editor editor = preferences.edit();
                    String newUserJson = JsonUtil.toJson(exBean);
                    editor.putString("PREFERENCES_KEY_USER", newUserJson);
                    editor.apply();
                    AccountSdkLog.debug("update user data: " + newUserJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
