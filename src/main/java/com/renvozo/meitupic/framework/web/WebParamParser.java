/*
 * Turns the query string of a web-view command URI into a typed model and hands it to a
 * ParseCallback. parse stores the URI first, because every helper reads it from the uri field. If
 * the URI has no non-empty handler parameter, the query parameters are collected into a map,
 * serialised with Gson and dispatched. Otherwise the page is asked for the parameters by running
 * MTJs.getParams with the handler, and the script's returned value is dispatched.
 * ParseCallback.dispatchJson converts JSON to the model class and falls back to a no-argument
 * instance when conversion gives null.
 */
package com.renvozo.meitupic.framework.web;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.JavascriptCallback;
import com.renvozo.webview.utils.GsonHelper;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebParamParser {

    /**
     * 从WebView内容回调, 分发到对应参数model解析的回调处
     */
    public static abstract class ParseCallback <T extends UnProguard> {

        private Class<T> modelClass;

        public ParseCallback(Class<T> clz) {
            this.modelClass = clz;
            // validateModel runs from the constructor, so an override in a subclass executes
            // before that subclass's own fields are assigned.
            validateModel();
        }

        /**
         * 当参数封装为javabean model后的回调. 在这里使用model看
         */
        public abstract void onModelParsed(T model);

        /**
         * In debug builds only, checks that the model class can be instantiated reflectively,
         * which dispatchJson relies on as its fallback. A class that cannot be instantiated fails
         * here, at construction, instead of at the first failed parse.
         */
        protected void validateModel() {
            if (Utils.isDebug() && modelClass != null) {
                try {
                    modelClass.newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException(
                            "代码错误:当前的参数模型class, 对外不可见! 请修改class的可见性 eg:[public static class Model implements UnProguard]");
                }

            }
        }

        protected void dispatchJson(String json) {
            Debug.a("MTWebViewParseUtil", "Auto parse json:" + json);
            T model = GsonHelper.fromJsonNoException(json, modelClass);
            // When conversion gives null, a no-argument instance is used, so the callback still
            // fires with default field values.
            if (model == null) {
                Debug.b("MTWebViewParseUtil",
                        "Auto parse json to model failed, use the default model instance.");
                try {
                    model = modelClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The callback is skipped only when both conversion and instantiation fail.
            if (model != null) {
                onModelParsed(model);
            }
        }
    }

    private CommonWebView webView;
    private Uri uri;

    public WebParamParser(CommonWebView webView) {
        this.webView = webView;
    }

    private String buildJsCall() {
        // quote wraps and escapes the handler, so quotes or backslashes in it cannot end the
        // JavaScript string literal early.
        return "MTJs.getParams(" + JSONObject.quote(getHandler()) + ")";
    }

    private boolean hasHandler() {
        String handler = getQueryParam("handler");
        if (!TextUtils.isEmpty(handler)) {
            return true;
        }
        return false;
    }

    private String getHandler() {
        String handler = getQueryParam("handler");
        if (!TextUtils.isEmpty(handler)) {
            return handler;
        }
        // This "0" fallback is not reached from parse, which runs the script only after hasHandler
        // has found a value.
        return "0";
    }

    private String getQueryParam(String queryKey) {
        if (uri != null) {
            // The URI is re-parsed from its escaped text on every lookup; the local uri shadows
            // the field from here on.
            String escaped = escapeHash(uri.toString());
            Uri uri = Uri.parse(escaped);
            String value = uri.getQueryParameter(queryKey);
            if (!TextUtils.isEmpty(value)) {
                return restoreHash(value);
            }
        }
        return null;
    }


    /**
     * 恢复值中的hash, 对应@see escapeHash
     */
    private String restoreHash(String origin) {
        origin = origin.replaceAll("@_@", "#");
        return origin;
    }

    /**
     * 转译hash, 避免当出现url参数中(#颜色), 在取uri getQueryParameter()丢失参数
     */
    private String escapeHash(String origin) {
        // Example: for ?color=#ff0000, Uri would take #ff0000 as the fragment and the value would
        // be lost. Escaped as @_@ff0000, it stays in the query, and restoreHash turns it back.
        origin = origin.replaceAll("#", "@_@");
        return origin;
    }

    /**
     * 如果没有使用handler进行回调的则, 分发已经解析到respLis中
     */
    private HashMap<String, Object> parseParamMap() {
        if (uri != null) {
            final Uri param = Uri.parse(escapeHash(uri.toString()));
            final Set<String> parameterNames = param.getQueryParameterNames();
            if (parameterNames != null && parameterNames.size() > 0) {
                /**
                 * 使用map直接回调
                 */
                HashMap<String, Object> respLis = new HashMap<String, Object>(parameterNames.size());
                for (String name : parameterNames) {
                    // getQueryParam returns null for an empty value, so a blank parameter is
                    // stored with a null value.
                    final String value = getQueryParam(name);
                    if (TextUtils.isEmpty(value)) {
                        respLis.put(name, value);
                        continue;
                    }
                    try {
                        // Each value is tried as a JSON object, then as a JSON array, then kept as
                        // a plain string. Example: a=1&b={"x":2}&c=['1','2'] gives a -> "1", b ->
                        // map {x=2}, c -> list ["1","2"]. Only top-level keys are copied, so
                        // nested values stay as org.json objects.
                        final JSONObject jsonObject = new JSONObject(value);
                        final HashMap<String, Object> jsonMap = new HashMap<String, Object>();
                        for (Iterator<?> itr = jsonObject.keys(); itr.hasNext(); ) {
                            final String key = String.valueOf(itr.next());
                            final Object obj = jsonObject.get(key);
                            jsonMap.put(key, obj);
                        }
                        respLis.put(name, jsonMap);
                        Debug.a("MTWebViewParseUtil", "getParamMap, is jsonObject");
                    } catch (Exception e) {
                        try {
                            /**
                             * 当传递参数数组时, 可以用此种形式: c=['1','2','3',...]
                             */
                            final JSONArray jsonArray = new JSONArray(value);
                            List<String> object = new ArrayList<String>(jsonArray.length());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // getString turns non-string elements into text, so [1,2] also
                                // becomes ["1","2"].
                                String key = jsonArray.getString(i);
                                object.add(key);
                            }

                            respLis.put(name, object);
                            Debug.a("MTWebViewParseUtil", "getParamMap, is jsonArray");
                        } catch (Exception e1) {
                            respLis.put(name, value);
                            Debug.a("MTWebViewParseUtil", "getParamMap, is normal string");
                        }
                    }
                }
                return respLis;
            }
        }
        // With no URI or no query parameters the result is null, and parse then dispatches a null
        // JSON string.
        return null;
    }

    public <T extends UnProguard> void parse(Uri uri, WebParamParser.ParseCallback<T> callback) {
        // Must be assigned before hasHandler and parseParamMap run, since both read the field.
        this.uri = uri;
        if (callback != null) {
            if (!hasHandler()) {
                String ret = null;
                HashMap<String, Object> map = parseParamMap();
                if (map != null) {
                    ret = GsonHelper.getInstance().toJson(map);
                }
                callback.dispatchJson(ret);
            } else if (webView != null) {
                webView.executeJavascript(buildJsCall(), new JavascriptCallback() {
                    @Override
                    public void onReceiveValue(String value) {
                        callback.dispatchJson(value);
                    }
                });
            }
        }
    }
}
