/*
 * Answers requestUserInfo synchronously, on the caller's thread, from the stored login of the
 * current client id, without any request. A success always reports isFromCache as false.
 */
package com.renvozo.mtcommunity.common.network.api;

import android.text.TextUtils;

import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.TokenStore;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.impl.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The community's user API. The community service is not part of this app, so the user info is
 * the signed-in account's own user as its login gave it (id, name, avatar); without one the
 * request is answered with a failure.
 */
public class UserApi {

    public void requestUserInfo(ResponseCallback<UserBean> callback) {
        String user = TokenStore.loadLoginBean(AccountSdk.getClientId()).getUser_ex();
        try {
            if (!TextUtils.isEmpty(user)) {
                // A text that is not a JSON object throws here and falls through to the failure
                // answer.
                JSONObject json = new JSONObject(user);
                UserBean bean = new UserBean();
                // Missing keys give defaults, uid 0 and empty strings, so a user object without an
                // id still succeeds with uid 0.
                bean.setUid(json.optLong("id"));
                bean.setScreen_name(json.optString("screen_name"));
                bean.setAvatar_url(json.optString("avatar"));
                callback.handleResponseSuccess(bean, false);
                return;
            }
        } catch (JSONException e) {
            // not a user: answered as none below
        }
        // Reached for a null or empty user text or a parse error, with code -1 and a null msg.
        callback.handleResponseFailure(new ResponseBean(-1, null, "community service unavailable"));
    }
}
