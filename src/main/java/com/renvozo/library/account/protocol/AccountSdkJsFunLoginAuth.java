/*
 * Starts a third-party login requested by the web page and builds the strings that report its
 * result back. handle reads a platform type and a numeric action from a JavaScript callback or
 * from the URI query, and handleLogin routes them to a different listener method for each
 * platform. The static builders produce either a query string (action 0) or an object-member
 * fragment (any other action). buildLoginRedirectUrl turns that result into either a redirect to a
 * "#!/login_callback" page or a javascript: URL that dispatches an event in the page.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

/**
 * app开始登录授权
 */

public class AccountSdkJsFunLoginAuth extends BaseJsHandler {
    /**
     * Filled from the callback JSON: type names the platform and action is a numeric string.
     */
    public static class Model implements UnProguard {
        public String type;
        public String action;
    }

    @Override
    public void onPrepare(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        ParamsScript script = new ParamsScript(activity, webView, uri);
        if (script.hasHandlerCode()) {
            script.runRequest(script.new MTScriptParamsCallback<Model>(Model.class) {
                @Override
                public void onReceiveValue(Model model) {
                    if (null == model) {
                        return;
                    }

                    handleLogin(model.type, model.action);
                }
            });
        } else {
            String type = getQueryParam(uri, "type");
            String action = getQueryParam(uri, "action");
            handleLogin(type, action);
        }
        return true;
    }

    @Override
    public void onComplete(Uri uri) {
    }

    private void handleLogin(String type, String action) {
        // Without a type nothing happens.
        if (TextUtils.isEmpty(type)) {
            return;
        }

        // Action defaults to 0 when missing or not an integer, e.g. "abc" gives 0 and "2" gives 2.
        int loginAction = 0;
        if (!TextUtils.isEmpty(action)) {
            try {
                loginAction = Integer.valueOf(action);
            } catch (NumberFormatException ignored) {
            }
        }

        AccountSdkLog.debug("loginAction:" + loginAction);
        JsHandlerListener listner = getListener();

        // Only "weibo", "wechat", "qq", "facebook" and "google" are handled, matched
        // case-sensitively, each through its own listener method with the parsed action; any other
        // type is dropped.
        switch (type) {
            case "weibo":
                if (null != listner) {
                    listner.onCountChanged(loginAction);
                }
                break;
            case "wechat":
                if (null != listner) {
                    listner.onModeChanged(loginAction);
                }
                break;
            case "qq":
                if (null != listner) {
                    listner.onIndexSelected(loginAction);
                }
                break;
            case "facebook":
                if (null != listner) {
                    listner.onSizeChanged(loginAction);
                }
                break;
            case "google":
                if (null != listner) {
                    listner.onItemSelected(loginAction);
                }
                break;
        }
    }

    /**
     * Produces object members without surrounding braces, which buildDispatchScript adds; null
     * values become empty strings, e.g. action 1 and platform "qq" give "action":1,"platform":"qq"
     * followed by the token members.
     */
    public static String buildCallbackParams(int action, String externalToken, String refreshToken, String expiresIn, String platform) {
        return "\"action\":" + action +
                ",\"platform\":\"" + nullToEmpty(platform) +
                "\", " +
                "\"external_token\": \"" + nullToEmpty(externalToken) +
                "\",\"expires_in\":\"" + nullToEmpty(expiresIn) +
                "\",\"refresh_token\":\"" + nullToEmpty(refreshToken) + "\"";
    }

    private static String buildDispatchScript(String params) {
        return "javascript:WebviewJsBridge.dispatchEvent('_account_third_party_callback_dispatch_', {" + params + "});";
    }

    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Values are joined as given, with no null replacement or URL encoding.
     */
    public static String buildTokenQuery(String externalToken, String refreshToken, String expiresIn, String platform) {
        return "external_token=" + externalToken +
                "&refresh_token=" + refreshToken +
                "&expires_in=" + expiresIn +
                "&platform=" + platform;
    }

    /**
     * Action 0 selects the query form used for a page redirect; any other action selects the
     * fragment used for in-page dispatch, matching the branch in buildLoginRedirectUrl.
     */
    public static String buildParams(int action, String externalToken, String refreshToken, String expiresIn, String platform) {
        if (action == 0) {
            return buildTokenQuery(externalToken, refreshToken, expiresIn, platform);
        } else {
            return buildCallbackParams(action, externalToken, refreshToken, expiresIn, platform);
        }
    }

    public static String buildLoginRedirectUrl(String callbackParams, int action, String webRedirectUrl, Context context) {
        String params;
        if (TextUtils.isEmpty(callbackParams)) {
            // An empty params becomes a quoted empty JavaScript string.
            params = " '' ";
        } else {
            params = callbackParams;
        }
        String redirectUrl = "";
        if (action != 0) {
            redirectUrl = buildDispatchScript(params);
        } else {
            // The redirect URL held by AccountSdkWebViewActivity takes precedence over
            // webRedirectUrl; if both are empty the result is an empty string.
            if (!TextUtils.isEmpty(AccountSdkWebViewActivity.getRedirectUrl())) {
                redirectUrl = AccountSdkWebViewActivity.getRedirectUrl() + "#!/login_callback" + "?" + params;
            } else if (!TextUtils.isEmpty(webRedirectUrl)) {
                redirectUrl = webRedirectUrl + "#!/login_callback" + "?" + params;
            }
        }
        return redirectUrl;
    }
}
