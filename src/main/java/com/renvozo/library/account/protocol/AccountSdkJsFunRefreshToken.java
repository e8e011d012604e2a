/*
 * Handles the web page's notice that tokens were refreshed. The data JSON, from a JavaScript
 * callback or the URI query, is mapped to an AccountSdkLoginConnectBean and given its per-module
 * client tokens through AccountSdkJsFunLoginConnected.parseModuleClients. The bean is then stored
 * through TokenStore.saveRefreshedToken and announced with a LoginBeanEvent.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountModuleClientBean;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.event.LoginBeanEvent;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.JsonUtil;
import com.renvozo.library.account.util.TokenStore;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * au刷新了token的回调=dispatch
 */
public class AccountSdkJsFunRefreshToken extends BaseJsHandler {

    public static class Model implements UnProguard {

    }

    @Override
    public void onPrepare(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        // Without an activity the command is reported unhandled.
        if (null == activity) {
            return false;
        }

        ParamsScript script = new ParamsScript(activity, webView, uri);
        if (script.hasHandlerCode()) {
            script.runRequest(script.new MTScriptParamsCallback<Model>(Model.class) {
                @Override
                public void onReceiveValue(Model model) {

                }

                @Override
                protected void notify(String param) {
                    // If param is not JSON, data stays null and handleRefreshToken returns without
                    // effect.
                    String data = null;
                    try {
                        JSONObject js = new JSONObject(param);
                        data = js.optString("data");
                    } catch (JSONException e) {
                        AccountSdkLog.warn(e.getMessage());
                    }

                    handleRefreshToken(data);
                }
            });
        } else {
            String data = getQueryParam(uri, "data");
            handleRefreshToken(data);
        }
        return true;
    }

    @Override
    public void onComplete(Uri uri) {
    }

    private void handleRefreshToken(String data) {
        AccountSdkLog.debug("refreshToken");
        if (TextUtils.isEmpty(data)) {
            return;
        }

        if (TextUtils.isEmpty(data)) {
            return;
        }

        AccountSdkLoginConnectBean bean = null;
        JSONObject js = null;
        // Both parses share one try, so if the JSONObject parse throws after the bean is built,
        // the bean is still saved, only without module clients.
        try {
            bean = JsonUtil.fromJson(data, AccountSdkLoginConnectBean.class);
            js = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing is saved or posted unless a bean was produced.
        if (bean != null) {
            if (js != null) {
                ArrayList<AccountModuleClientBean> clientBeanList = AccountSdkJsFunLoginConnected.parseModuleClients(js);
                bean.setModuleClients(clientBeanList);
            }

            // Stored before the event is posted, so subscribers reading TokenStore see the new
            // tokens.
            TokenStore.saveRefreshedToken(bean, AccountSdk.getClientId());
            org.greenrobot.eventbus.EventBus.getDefault().post(new LoginBeanEvent(bean));
        }
    }
}
