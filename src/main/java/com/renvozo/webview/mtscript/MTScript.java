/*
 * The base of a page command: it holds the activity, web view and command url it was created with,
 * and gives subclasses the url's parameters. Subclasses implement execute and
 * isNeedProcessInterval. requestParams fetches the parameters either from the page or from the
 * query. It passes them as JSON to an MTScriptParamsCallback, which turns them into a model.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.JavascriptCallback;
import com.renvozo.webview.utils.GsonHelper;
import com.renvozo.webview.utils.UnProguard;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * One command a page sends as a url. Its parameters are either in the url's query, or, when the
 * query has a "handler", kept by the page and fetched with MTJs.getParams(handler).
 */
public abstract class MTScript {

    private final Activity activity;
    protected final CommonWebView webView;
    protected final Uri protocolUri;

    public MTScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        this.activity = activity;
        this.webView = webView;
        this.protocolUri = protocolUri;
    }

    public abstract boolean execute();

    public abstract boolean isNeedProcessInterval();

    public Activity getActivity() {
        return activity;
    }

    public String getParam(String key) {
        // Returns null when there is no url or the key is absent. With a repeated key, the first
        // value is returned.
        return protocolUri == null ? null : protocolUri.getQueryParameter(key);
    }

    public boolean hasHandlerCode() {
        return !TextUtils.isEmpty(getParam("handler"));
    }

    protected <T extends UnProguard> void requestParams(final MTScriptParamsCallback<T> callback) {
        // With a handler but no web view, the query is used instead.
        if (hasHandlerCode() && webView != null) {
            // The handler is quoted into a JS string. The page's return value arrives as the
            // string the web view reports, and is then parsed into the model.
            webView.executeJavascript("MTJs.getParams(" + JSONObject.quote(getParam("handler")) + ")", new JavascriptCallback() {
                @Override
                public void onReceiveValue(String value) {
                    callback.dispatch(value);
                }
            });
        } else if (protocolUri != null) {
            HashMap<String, String> params = new HashMap<>();
            // Only the first value of a repeated name is kept, and all values stay strings; for
            // example, "?a=1&b=x" gives {"a":"1","b":"x"}.
            for (String name : protocolUri.getQueryParameterNames()) {
                params.put(name, protocolUri.getQueryParameter(name));
            }
            // With no url at all, the callback is never called.
            callback.dispatch(GsonHelper.getInstance().toJson(params));
        }
    }

    /**
     * Receives the command's parameters as a model of class T, or null when they do not parse.
     */
    public abstract class MTScriptParamsCallback<T extends UnProguard> {

        private final Class<T> modelClass;

        /**
         * modelClass is the class the JSON is parsed into. Because this class is inner, a callback
         * is created from within an MTScript instance.
         */
        public MTScriptParamsCallback(Class<T> modelClass) {
            this.modelClass = modelClass;
        }

        public abstract void onReceiveValue(T model);

        /**
         * Package-private, so only requestParams in this package feeds it.
         */
        void dispatch(String json) {
            onReceiveValue(GsonHelper.fromJsonNoException(json, modelClass));
        }
    }
}
