/*
 * Base class for server-to-server ad requests that share a lazily resolved package name and user
 * agent across all instances through static fields. Subclasses build their parameters and call
 * doRequestWithClient, which keeps the built HttpRequest so cancel can stop it later.
 */
package com.renvozo.business.ads.core.cpm.s2s;

import android.text.TextUtils;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.cpm.helper.CpmHelper;
import com.renvozo.business.ads.core.data.bean.AdsLoadBean;
import com.renvozo.business.ads.core.data.net.task.CommonParams;
import com.renvozo.business.ads.core.data.net.task.HttpClientTask;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.listener.Callback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class S2SHttpTask extends HttpClientTask<AdsLoadBean> {
    public static String userAgent;
    public static String bundle;

    public Map<String, String> commonParams = new ConcurrentHashMap<>();

    private HttpRequest httpRequest;

    protected S2SHttpTask(String method, String path) {
        super(method, path);
    }

    public static String getBundle() {
        if (TextUtils.isEmpty(bundle)) {
            bundle = CpmHelper.getPackageName(AdsGlobalConfig.getContext());
        }
        // A package name that cannot be resolved is sent as the text Null rather than left empty.
        return bundle == null ? "Null" : bundle;
    }

    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = CpmHelper.getUserAgent(AdsGlobalConfig.getContext());
        }
        return userAgent;
    }

    @Override
    protected Map<String, String> buildParams() {
        // The base version fills the shared concurrent map in place, so repeated calls write into
        // the same instance.
        CommonParams.fillCommonParams(commonParams);

        return commonParams;
    }

    @Override
    protected HttpConfig createClient() {
        return null;
    }

    @Override
    protected void doRequestWithClient(String method, String url, Callback callback, HttpConfig config) {
        HttpManager httpClient = getHttpClient();
        // 需要提前知道请求，用以取消请求
        httpRequest = buildRequest(method, url);
        // The header reads the static field directly, so the fixed fallback is used until
        // getUserAgent has resolved a value.
        httpRequest.addHeader("User-Agent", userAgent == null ? "okhttp/3.4 (non-available webview agent)" : userAgent);
        // An Error thrown while enqueueing is turned into a failure callback with a plain
        // Exception, so the caller still receives a result.
        try {
            httpClient.enqueueWithConfig(httpRequest, callback, config);
        } catch (Error e) {
            callback.onFailure(httpRequest, new Exception());
            if (DEBUG) {
                LogUtils.d("HttpClientTask", "requestAsyncInternal error " + e.toString());
            }
        }
    }

    public void cancel() {
        // Does nothing if no request has been built yet.
        if (httpRequest != null) {
            httpRequest.cancel();
        }
    }
}
