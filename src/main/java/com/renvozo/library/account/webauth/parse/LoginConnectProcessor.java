/*
 * Completes a login that finished in a web page. The page's JSON payload, under the command's
 * "data" key, carries an access token, which is exchanged over HTTP for tokens of this SDK's
 * client. process hands the payload to handleLoginConnect, which parses it and enqueues the grant
 * request. LoginConnectCallback runs when the reply arrives: it merges the new tokens into the
 * parsed bean, reads user, suggested_info and module client tokens from the raw payload, saves the
 * login and user history, and notifies the account listener. process only reports whether the
 * payload was present, not how the exchange ends.
 */
package com.renvozo.library.account.webauth.parse;

import android.text.TextUtils;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.ResponseCallback;
import com.renvozo.library.account.bean.AccountModuleClientBean;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkRefreshTokenBean;
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.open.MTAccount.MTAccountCallback;
import com.renvozo.library.account.util.AccountPrefs;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountUrlUtil;
import com.renvozo.library.account.util.JsonUtil;
import com.renvozo.library.account.util.TokenStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 处理登录成功后由WebView返回的数据，完成数据交换
 */
public class LoginConnectProcessor extends SchemeProcessor {

    /**
     * Needs a payload that parses to a bean with an access token; otherwise it returns quietly.
     * The grant request sends that token both as the Access-Token header and through
     * addParamsToRequest.
     */
    private void handleLoginConnect(String response) {
        AccountSdkLog.debug("web post loginConnected:" + response);
        if (TextUtils.isEmpty(response)) {
            return;
        }

        AccountSdkLoginConnectBean sdkLoginConnectBean = JsonUtil.fromJson(response, AccountSdkLoginConnectBean.class);
        if (sdkLoginConnectBean == null || TextUtils.isEmpty(sdkLoginConnectBean.getAccess_token())) {
            return;
        }
        HttpRequest request = new HttpRequest();
        request.setUrl(AccountSdk.getEnvironmentUrl() + AccountUrlUtil.grantByClientPath);
        request.addHeader("Access-Token", sdkLoginConnectBean.getAccess_token());
        // Common params are built for the client id named in the web payload. The to_grant_* pair
        // carries this SDK's own client id and secret, asking the server to issue tokens for the
        // local client.
        HashMap<String, String> commonParams = AccountUrlUtil.buildCommonParams(sdkLoginConnectBean.getClient_id());
        commonParams.put("to_grant_client_id", AccountSdk.getClientId());
        commonParams.put("to_grant_client_secret", AccountSdk.getClientSecret());
        AccountUrlUtil.addParamsToRequest(request, false, sdkLoginConnectBean.getAccess_token(),
                commonParams);
        // The raw payload travels with the parsed bean so the callback can read user,
        // suggested_info and module_client_token from it.
        HttpManager.getInstance().enqueue(request,
                new LoginConnectCallback(response, sdkLoginConnectBean));
    }

    /**
     * Turns the module_client_token object, keyed by client id, into beans. Empty keys are
     * skipped, and an absent object gives an empty list, never null. For example
     * {"module_client_token":{"123":{"access_token":"a","expires_at":5}}} gives one bean with
     * client id 123, access token a, refresh token null, expires_at 5 and refresh_expires_at 0.
     */
    public static ArrayList<AccountModuleClientBean> parseModuleClients(JSONObject response) {
        JSONObject moduleClientTokens = response.optJSONObject("module_client_token");
        ArrayList<AccountModuleClientBean> moduleClientBeans = new ArrayList<>();
        if (moduleClientTokens != null) {
            Iterator<String> keys = moduleClientTokens.keys();
            while (keys.hasNext()) {
                String clientId = keys.next();
                if (!TextUtils.isEmpty(clientId)) {
                    AccountModuleClientBean moduleClientBean = new AccountModuleClientBean();
                    JSONObject clientToken = moduleClientTokens.optJSONObject(clientId);
                    moduleClientBean.setClient_id(clientId);
                    moduleClientBean.setAccess_token(clientToken.optString("access_token", null));
                    moduleClientBean.setRefresh_token(clientToken.optString("refresh_token", null));
                    moduleClientBean.setExpires_at(clientToken.optLong("expires_at", 0));
                    moduleClientBean.setRefresh_expires_at(clientToken.optLong("refresh_expires_at", 0));
                    moduleClientBeans.add(moduleClientBean);
                }
            }
        }
        return moduleClientBeans;
    }

    @Override
    public boolean process(JSONObject commandParams) {
        if (null != commandParams) {
            // optString yields an empty string for a missing key, so absent data is rejected. True
            // is returned once data is present, even if handleLoginConnect later drops it.
            String response = commandParams.optString("data");
            if (!TextUtils.isEmpty(response)) {
                handleLoginConnect(response);
                return true;
            }
        }
        return false;
    }

    /**
     * 换取令牌后保存登录信息并通知回调
     */
    private static class LoginConnectCallback extends ResponseCallback {

        /**
         * Parsed web payload. The callback overwrites its token fields with the exchanged ones and
         * then saves it.
         */
        private AccountSdkLoginConnectBean loginBean;

        /**
         * Raw web payload, parsed again to reach its nested objects.
         */
        private String responseJson;

        private LoginConnectCallback(String responseJson, AccountSdkLoginConnectBean loginBean) {
            this.loginBean = loginBean;
            this.responseJson = responseJson;
        }

        @Override
        public void onResponse(int responseCode, Map<String, List<String>> headerFields, String response) {
            // Any other status is ignored, with no log and no callback.
            if (responseCode == 200) {
                AccountSdkRefreshTokenBean tokenBean = null;
                JSONObject connectRespObj = null;
                try {
                    // If either string fails to parse, its variable stays null, and the null
                    // checks below then stop the save.
                    tokenBean = JsonUtil.fromJson(response, AccountSdkRefreshTokenBean.class);
                    connectRespObj = new JSONObject(responseJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AccountSdkRefreshTokenBean.ResponseBean tokenRespBean = null;
                if (tokenBean != null) {
                    tokenRespBean = tokenBean.getResponse();
                    AccountSdkRefreshTokenBean.MetaBean meta = tokenBean.getMeta();
                    // Rejects a reply whose meta code is not 0, that has no response body, or that
                    // asks for a phone number; the listener is not told.
                    if ((meta != null && meta.getCode() != 0)
                            || tokenRespBean == null || tokenRespBean.isNeed_phone()) {
                        AccountSdkLog.debug("web data change error:" + response);
                        return;
                    }
                }
                AccountSdkLog.debug("web data change token data:" + response);

                // If the web payload cannot be parsed again, or the exchange reply gave no
                // tokens, nothing is saved and no callback fires.
                if (connectRespObj != null && tokenRespBean != null) {
                    // Tokens from the exchange replace the web ones, so what is saved belongs to
                    // this SDK's client.
                    loginBean.setAccess_token(tokenRespBean.getAccess_token());
                    loginBean.setRefresh_time(tokenRespBean.getRefresh_time());
                    loginBean.setExpires_at(tokenRespBean.getExpires_at());
                    loginBean.setRefresh_token(tokenRespBean.getRefresh_token());
                    loginBean.setRefresh_expires_at(tokenRespBean.getRefresh_expires_at());
                    JSONObject suggestedInfo = connectRespObj.optJSONObject("suggested_info");
                    if (suggestedInfo != null) {
                        AccountSdkLog.debug("web post suggestedInfo：" + suggestedInfo.toString());
                        loginBean.setSuggested_info_ex(suggestedInfo.toString());
                    }
                    JSONObject userJsonObject = connectRespObj.optJSONObject("user");
                    if (userJsonObject != null) {
                        AccountSdkLog.debug("web post user：" + userJsonObject.toString());
                        // optString returns an empty string when id is absent, so uid and id_ex
                        // may be empty.
                        String id = userJsonObject.optString("id");
                        loginBean.setUser_ex(userJsonObject.toString());
                        loginBean.setId_ex(id);
                        AccountSdkUserHistoryBean userHistoryBean = new AccountSdkUserHistoryBean();
                        userHistoryBean.setUid(id);
                        userHistoryBean.setAvatar(userJsonObject.optString("avatar"));
                        userHistoryBean.setScreen_name(userJsonObject.optString("screen_name"));
                        userHistoryBean.setPhone_cc(userJsonObject.optString("phone_cc"));
                        // Platform comes from the web payload, not from the user object.
                        userHistoryBean.setPlatform(loginBean.getPlatform());
                        userHistoryBean.setEmail(userJsonObject.optString("email"));
                        userHistoryBean.setPhone(userJsonObject.optString("phone"));
                        AccountPrefs.addUserHistory(userHistoryBean);
                    }
                    ArrayList<AccountModuleClientBean> moduleClientBeans = parseModuleClients(connectRespObj);
                    loginBean.setModuleClients(moduleClientBeans);

                    // Saved only after every field above is set, keyed by the local client id.
                    TokenStore.saveAccessToken(loginBean, AccountSdk.getClientId());

                    MTAccountCallback cb = AccountSdk.getAccountListener();
                    if (cb != null) {
                        // onLoginSuccess comes first, then onRegisterComplete when is_register is
                        // 1, otherwise onLoginComplete.
                        cb.onLoginSuccess();
                        if (1 == loginBean.getIs_register()) {
                            cb.onRegisterComplete();
                        } else {
                            cb.onLoginComplete();
                        }
                    }
                }
            }
        }

        /**
         * Transport failures end here with no log and no listener call.
         */
        @Override
        public void onException(HttpRequest request, Exception e) {
        }
    }
}
