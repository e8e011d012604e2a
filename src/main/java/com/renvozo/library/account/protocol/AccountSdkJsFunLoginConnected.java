/*
 * Receives the login result the web page dispatches after the user signs in. The data JSON is
 * parsed into an AccountSdkLoginConnectBean, which is then given the raw "suggested_info" and
 * "user" objects and the per-module client tokens, and saved through TokenStore. The user is also
 * added to the account history. Finally an event carrying the raw data is posted: ActivityUrlEvent
 * for type 2 and ActivityTokenEvent otherwise. parseModuleClients is shared with the refresh-token
 * handler.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountModuleClientBean;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.event.ActivityTokenEvent;
import com.renvozo.library.account.event.ActivityUrlEvent;
import com.renvozo.library.account.util.AccountPrefs;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.JsonUtil;
import com.renvozo.library.account.util.TokenStore;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录后dispatch命令
 */

public class AccountSdkJsFunLoginConnected extends BaseJsHandler {
    public AccountSdkJsFunLoginConnected() {
    }

    public static class Model implements UnProguard {

    }

    @Override
    public void onPrepare(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        if (null == activity) {
            return false;
        }

        ParamsScript script = new ParamsScript(activity, webView, uri);
        if (script.hasHandlerCode()) {
            // Values come through notify as raw JSON; the typed model is unused, so onReceiveValue
            // stays empty.
            script.runRequest(script.new MTScriptParamsCallback<Model>(Model.class) {
                @Override
                public void onReceiveValue(Model model) {

                }

                @Override
                protected void notify(String param) {
                    String data = null;
                    // Type defaults to 1, so a missing or non-numeric "type" leads to an
                    // ActivityTokenEvent; if param is not JSON at all, data stays null and
                    // handleLoginConnected returns at once.
                    int type = 1;
                    try {
                        JSONObject js = new JSONObject(param);
                        data = js.optString("data");
                        String temp = js.optString("type");
                        type = Integer.parseInt(temp);
                    } catch (Exception e) {
                        AccountSdkLog.warn(e.getMessage());
                    }

                    handleLoginConnected(activity, data, type);
                }
            });
        } else {
            String data = getQueryParam(uri, "data");
            String typeTmp = getQueryParam(uri, "type");
            int type = 1;
            try {
                // parseInt throws on a null or non-numeric value, which leaves type at 1.
                type = Integer.parseInt(typeTmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handleLoginConnected(activity, data, type);
        }
        return true;
    }

    @Override
    public void onComplete(Uri uri) {
    }

    private void handleLoginConnected(Activity activity, String data, int type) {
        AccountSdkLog.debug("loginConnected");
        // Empty or missing data ends handling without storing anything or posting an event.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        // A null bean also ends handling with nothing stored and no event.
        AccountSdkLoginConnectBean bean = JsonUtil.fromJson(data, AccountSdkLoginConnectBean.class);
        if (bean == null || TextUtils.isEmpty(data)) {
            return;
        }

        JSONObject js = null;
        try {
            // Parsed again as a plain JSONObject to reach nested objects as raw JSON text.
            js = new JSONObject(data);
        } catch (JSONException e) {
            // not a JSON object: only the event is posted
        }

        if (js != null) {
            JSONObject suggestedExJson = js.optJSONObject("suggested_info");

            // Kept as its JSON text in suggested_info_ex.
            if (suggestedExJson != null) {
                AccountSdkLog.debug("suggestedInfo：" + suggestedExJson.toString());
                String suggestedInfoEx = suggestedExJson.toString();
                bean.setSuggested_info_ex(suggestedInfoEx);
            }

            JSONObject userExJson = js.optJSONObject("user");

            if (userExJson != null) {
                AccountSdkLog.debug("user：" + userExJson.toString());
                // A missing "id" gives an empty string as uid.
                String userId = userExJson.optString("id");
                String userJson = userExJson.toString();
                bean.setUser_ex(userJson);
                bean.setId_ex(userId);

                AccountSdkUserHistoryBean user = new AccountSdkUserHistoryBean();
                user.setUid(userId);
                user.setAvatar(userExJson.optString("avatar"));
                user.setScreen_name(userExJson.optString("screen_name"));
                user.setPhone_cc(userExJson.optString("phone_cc"));
                // The platform comes from the parsed bean, not from the user object.
                user.setPlatform(bean.getPlatform());

                user.setEmail(userExJson.optString("email"));
                user.setPhone(userExJson.optString("phone"));

                // Login adds a history entry, while notices change existing ones through
                // updateUserHistory.
                AccountPrefs.addUserHistory(user);
            }

            ArrayList<AccountModuleClientBean> clientBeanList = parseModuleClients(js);
            bean.setModuleClients(clientBeanList);

            // Saved only when data parsed as a JSON object, and after module clients are attached,
            // so they are stored together with the token.
            TokenStore.saveAccessToken(bean, AccountSdk.getClientId());
        }

        // Type 2 posts an ActivityUrlEvent; 1 and every other value post an ActivityTokenEvent,
        // each carrying the unmodified data string.
        if (type == 1) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ActivityTokenEvent(activity, bean.getPlatform(), data));
        } else if (type == 2) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ActivityUrlEvent(activity, bean.getPlatform(), data));
        } else {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ActivityTokenEvent(activity, bean.getPlatform(), data));
        }
    }

    /**
     * Reads "module_client_token", an object keyed by client id; e.g.
     * {"a":{"access_token":"x","expires_at":10}} gives one bean with client_id "a", access token
     * "x", refresh token null, expires_at 10 and refresh_expires_at 0. Empty keys are skipped, and
     * an empty list, never null, is returned when the key is absent.
     */
    public static ArrayList<AccountModuleClientBean> parseModuleClients(JSONObject data) {
        JSONObject mcData = data.optJSONObject("module_client_token");
        ArrayList<AccountModuleClientBean> list = new ArrayList<>();
        if (mcData != null) {
            for (Iterator<String> it = mcData.keys(); it.hasNext(); ) {
                String client = it.next();
                if (!TextUtils.isEmpty(client)) {
                    AccountModuleClientBean bean = new AccountModuleClientBean();
                    JSONObject tokenObj = mcData.optJSONObject(client);
                    bean.setClient_id(client);
                    bean.setAccess_token(tokenObj.optString("access_token", null));
                    bean.setRefresh_token(tokenObj.optString("refresh_token", null));
                    bean.setExpires_at(tokenObj.optLong("expires_at", 0));
                    bean.setRefresh_expires_at(tokenObj.optLong("refresh_expires_at", 0));
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /**
     * Only the platform value is lowercased before comparing, so type must already be lowercase;
     * null is returned when nothing matches.
     */
    public static AccountSdkPlatform findPlatform(String type) {
        for (AccountSdkPlatform platform : AccountSdkPlatform.values()) {
            if (platform.getValue().toLowerCase().equals(type)) {
                return platform;
            }
        }
        return null;
    }
}
