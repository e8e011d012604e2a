/*
 * Base for the SDK's HTTP tasks. Each task fixes a method and a path at construction, turns the
 * path into a full URL against AdsGlobalConfig's base URL, and hands the request to the subclass's
 * doRequest or doRequestAsync. execute is the blocking entry and refuses to run on the main
 * thread, while executeAsync skips that check. request and requestAsync make the same calls with a
 * null callback.
 */
package com.renvozo.business.ads.core.data.net.task;

import android.content.Context;
import android.os.NetworkOnMainThreadException;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.utils.DeviceUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.StringUtils;
import com.renvozo.http.HttpConfig;
import com.renvozo.e.listener.Callback;

import java.util.Map;

/**
 * 内部接口抽象类，尽量不需要修改它，所有内部接口基于它建立即可
 *
 * @param <T>
 */
/* package */ abstract class BaseHttpTask<T> {

    protected static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * 应用上下文
     */
    protected final Context context = AdsGlobalConfig.getContext();

    /**
     * Http请求网络方法
     */
    protected final String method;

    /**
     * Http请求路径
     */
    protected final String path;

    /**
     * 基于请求方式和请求路径的初始化方式
     *
     * @param method http请求方式，GET..
     * @param path   http请求路径
     */
    protected BaseHttpTask(final String method, final String path) {
        this.method = method;
        this.path = path;
    }

    /**
     * 解析url请求路径，路径前缀非baseUrl则拼接baseUrl
     *
     */
    protected String resolveUrl(final String url) {
        final String baseUrl = AdsGlobalConfig.getBaseUrl();
        // For example, with base URL B the path "/lua/advertv3/getload.json" becomes B plus that
        // path. A path that already starts with B is returned unchanged, so it is never prefixed
        // twice.
        if (StringUtils.startsWithPrefix(url, baseUrl)) {
            return url;
        } else {
            return baseUrl + url;
        }
    }

    /**
     * 构建http接口请求参数集合字段
     *
     */
    protected abstract Map<String, String> buildParams();

    /**
     * 执行同步http请求，原则上禁止在UI线程调用
     */
    public final void execute(final Callback callback) {
        // A blocking request on the UI thread would freeze it, so the call fails with
        // NetworkOnMainThreadException before any work is done.
        if (DeviceUtils.isMainThread()) {
            throw new NetworkOnMainThreadException();
        }

        // Lowers the priority of the calling thread itself, and it stays lowered after the request
        // returns.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        final String url = resolveUrl(this.path);
        if (DEBUG) {
            LogUtils.debug("MtbHttpBaseTask", "api url: " + url);
        }
        doRequest(method, url, callback);
    }

    /**
     * 子类实现具体的http请求方式(同步)
     *
     */
    protected abstract void doRequest(String method, String url, Callback callback);

    /**
     * 子类实现具体的http请求方式(带Client)
     *
     */
    protected abstract void doRequestWithClient(String method, String url, Callback callback, HttpConfig httpConfig);

    /**
     * 执行异步http请求
     */
    public final void executeAsync(final Callback callback) {
        // No main-thread check here; the resolved URL goes straight to doRequestAsync.
        final String url = resolveUrl(this.path);
        if (DEBUG) {
            LogUtils.debug("MtbHttpBaseTask", "api url: " + url);
        }
        doRequestAsync(method, url, callback);
    }

    /**
     * 子类实现具体的异步Http请求方式
     *
     */
    protected abstract void doRequestAsync(String method, String url, Callback callback);

    /**
     * 构建http接口请求的Header头字段
     */
    protected abstract Map<String, String> buildHeaders();

    /**
     * 不带回调执行同步http请求
     */
    public final void request() {
        // Passes null as the callback through execute to doRequest.
        execute(null);
    }

    /**
     * 不带回调执行异步http请求
     */
    public void requestAsync() {
        executeAsync(null);
    }
}
