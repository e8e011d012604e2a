/*
 * Relays a page's request to open a certification flow. It obtains a biz_no value, from the page's
 * JSON parameters when a handler code is present or from the URL query otherwise. It then posts a
 * WebViewEvent carrying the activity, web view and that value on the default EventBus. The event
 * is posted in both paths, with a null or empty value when none is available. A null activity
 * returns false before anything is posted.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.event.WebViewEvent;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AccountSdkJsOpenZMCert extends BaseJsHandler {

    private static String handlerKey = "handler";
    /**
     * Static and overwritten on each request with the URL's handler query parameter; the value
     * placed in the event is read from the biz_no key instead.
     */
    private static String bizNo;

    /**
     * Empty because the reply is read as raw JSON in notify rather than mapped to fields.
     */
    public static class Model implements UnProguard {

    }

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handle(final Uri uri, final Activity activity, final CommonWebView webView) {
        if (activity == null) {
            return false;
        }

        boolean hasHandlerCode = false;
        final ParamsScript script = new ParamsScript(activity, webView, uri);
        if (script.hasHandlerCode()) {
            hasHandlerCode = true;
        }

        bizNo = getQueryParam(uri, handlerKey);

        if (hasHandlerCode) {
            script.runRequest(script.new MTScriptParamsCallback<Model>(Model.class) {
                @Override
                protected void onReceiveValue(Model bean) {

                }

                // Overriding notify bypasses the Gson mapping, so onReceiveValue is not reached
                // and the raw reply string is parsed here.
                @Override
                protected void notify(final String value) {
                    String congfigStr = value;
                    String bizNoValue = null;

                    try {
                        JSONObject json = new JSONObject(congfigStr);
                        // optString yields an empty string when biz_no is missing, while a reply
                        // that is not a JSON object leaves bizNoValue null. For example,
                        // {"biz_no":"A1"} gives "A1" and {} gives "".
                        bizNoValue = json.optString("biz_no");
                    } catch (Exception e) {
                        AccountSdkLog.warn(e.getMessage());
                    } finally {
                        // the event is posted even when biz_no could not be parsed
                        AccountSdkLog.debug("post AccountSdkOpenZMCertEvent1");
                        WebViewEvent event = new WebViewEvent(activity, webView, bizNoValue);
                        EventBus.getDefault().post(event);
                    }
                }
            });
        } else {
            String data = getQueryParam(uri, "biz_no");

            AccountSdkLog.debug("post AccountSdkOpenZMCertEvent2");
            WebViewEvent event = new WebViewEvent(activity, webView, data);
            EventBus.getDefault().post(event);
        }

        return true;
    }

    @Override
    public void onComplete(Uri uri) {

    }
}
