/*
 * Handles the command to pick a country calling code. It records the page's handler name in a
 * static field, then runs the JavaScript parameter request and passes the returned country to the
 * listener's onTypeChanged.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

/**
 * 选择国家地区调用
 */

public class AccountSdkJsFunSelectCountryCodes extends BaseJsHandler {
    /**
     * Static, so one value serves all instances and each command overwrites it with its own
     * handler name.
     */
    public static String handlerName;

    public static String HANDLER_PARAM_KEY = "handler";

    public static class Model implements UnProguard {
        public String country;
    }

    @Override
    public void onPrepare(Uri uri) {
    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        handlerName = getQueryParam(uri, HANDLER_PARAM_KEY);

        ParamsScript script = new ParamsScript(activity, webView, uri);
        // Unlike the other handlers here, the request runs without first checking hasHandlerCode.
        script.runRequest(script.new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            public void onReceiveValue(Model model) {
                if (null == model) {
                    return;
                }

                Model selectCountry = model;

                JsHandlerListener listener = getListener();
                if (null != listener) {
                    listener.onTypeChanged(selectCountry.country);
                }
            }
        });

        return true;
    }

    @Override
    public void onComplete(Uri uri) {
    }
}
