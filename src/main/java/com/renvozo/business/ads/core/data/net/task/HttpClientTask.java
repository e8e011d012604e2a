/*
 * Implements BaseHttpTask's request hooks on top of HttpManager. buildRequest builds a GET or POST
 * HttpRequest from the subclass's buildHeaders and buildParams maps. doRequest passes it to
 * HttpManager's enqueue and doRequestAsync to enqueueDefault. On each request, getHttpClient asks
 * the subclass for an HttpConfig and installs it only when it is non-null. Both map hooks return
 * null by default, and doRequestWithClient throws.
 */
package com.renvozo.business.ads.core.data.net.task;

import android.support.annotation.NonNull;

import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.listener.Callback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * HTTP接口请求构建者，根据具体类型进行实例化，通过execute/开启同步/异步http接口请求
 *
 * @param <T>
 */
public abstract class HttpClientTask<T> extends BaseHttpTask<T> {

    public static final boolean DEBUG9 = LogUtils.DEBUG;

    protected HttpClientTask(final String method, final String path) {
        super(method, path);
    }

    /**
     * 原始Get请求
     * @param apiUrl 请求的url路劲
     * @param headers http请求的Header头字段集合
     * @return HttpRequest
     */
    @NonNull
    private HttpRequest buildGetRequest(final String apiUrl, Map<String, String> headers) {
        // With null headers the two-argument constructor is used. buildParams is never called for
        // GET.
        HttpRequest req;
        if (headers == null) {
            req = new HttpRequest("GET", apiUrl);
        } else {
            req = new HttpRequest("GET", apiUrl, headers);
        }
        return req;
    }

    /**
     * 清洗Http请求的字段名空值和字段值未空处理
     *
     * @param params Http请求的字段集合
     */
    private static void sanitizeParams(final Map<String, String> params) {
        sanitizeParamsInternal(params);
    }

    /**
     * Post请求
     *
     * @param apiUrl Http请求路径
     * @param data   请求数据
     * @return POST请求
     */
    @NonNull
    private HttpRequest buildPostRequest(final String apiUrl, final Map<String, String> data) {
        HttpRequest req = null;

        // For POST, the map from buildParams goes into the fourth constructor argument. The map
        // that buildRequest got from buildHeaders arrives here as data and becomes the third
        // argument. FilterAppTask's parameters, for example, travel in that fourth position.
        Map<String, String> headers = buildParams();
        Map<String, String> params = data;
        if (params == null) {
            // A null data map is replaced by an empty one, so the POST request always carries a
            // non-null map.
            params = new HashMap<>();
        } else {
            sanitizeParams(params);
        }

        if (headers != null) {
            sanitizeHeaders(headers);
            req = new HttpRequest("POST", apiUrl, params, headers);
        }

        // The three-argument constructor runs only when buildParams returned null.
        if (req == null) {
            req = new HttpRequest("POST", apiUrl, params);
        }

        return req;
    }

    /**
     * 清洗Http请求的字段名空值和字段值未空处理
     *
     * @param headers Http请求的请求头字段集合
     */
    private static void sanitizeHeaders(final Map<String, String> headers) {
        sanitizeParamsInternal(headers);
    }

    /**
     * 内联支持的清洗Http请求的字段名空值和字段值未空处理
     *
     * @param params Http请求的字段集合
     */
    private static void sanitizeParamsInternal(final Map<String, String> params) {
        if (params != null) {
            // Entries must be removed through the iterator, because calling params.remove inside
            // this loop would throw ConcurrentModificationException.
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // A null key, which a HashMap allows, is dropped entirely. A null value is kept
                // under its key as an empty string, written back through setValue. For example,
                // {null:"x", "a":null} becomes {"a":""}, changed in place.
                if (key == null) {
                    if (DEBUG9) {
                        LogUtils.info("HttpClientTask", "find null key!");
                    }
                    iterator.remove();
                    continue;
                }

                if (value == null) {
                    if (DEBUG9) {
                        LogUtils.info("HttpClientTask", "find null value!");
                    }
                    entry.setValue("");
                }
            }
        }
    }

    /**
     * 根据具体的请求方式进行实例化Http请求类
     *
     * @param method,支持字符串常量：GET、POST
     * @param url
     * @return HttpRequest http请求类
     */
    @NonNull
    protected HttpRequest buildRequest(String method, String url) {
        Map<String, String> headers = buildHeaders();
        HttpRequest req = null;
        // A switch on a null String throws NullPointerException. Any string other than the exact
        // uppercase "POST" or "GET" is rejected.
        switch (method) {
            case "POST":
                req = buildPostRequest(url, headers);
                break;
            case "GET":
                req = buildGetRequest(url, headers);
                break;
            default:
                throw new IllegalArgumentException("Unsupported method!");
        }
        return req;
    }

    /**
     * 声明一个抽象方法以建立Http请求的Client
     *
     * @return HttpConfig
     */
    protected abstract HttpConfig createClient();

    @Override
    protected Map<String, String> buildHeaders() {
        return null;
    }

    @Override
    protected Map<String, String> buildParams() {
        return null;
    }

    @Override
    protected void doRequest(final String method, final String apiUrl, final Callback callback) {
        // 发送请求
        getHttpClient().enqueue(buildRequest(method, apiUrl), callback);
    }

    @Override
    protected void doRequestWithClient(final String method, final String url, Callback callback, HttpConfig httpConfig){
        // Always throws a RuntimeException with no message. Only a subclass that overrides this
        // method supports requests with an explicit HttpConfig.
        throw new RuntimeException();
    }

    @Override
    protected void doRequestAsync(final String method, final String apiUrl,final Callback callback) {
        // 使用异步请求
        getHttpClient().enqueueDefault(buildRequest(method, apiUrl), callback);
    }

    /**
     * 返回Http请求管理类HttpManager
     *
     * @return HttpManager
     */
    protected HttpManager getHttpClient() {
        // Called once per request, so a subclass may return a different config each time. Null
        // leaves whatever config the manager already has in place.
        HttpConfig clientConfig = createClient();
        HttpManager httpManager = HttpManager.getInstance();
        if (clientConfig != null) {
            httpManager.setConfig(clientConfig);
        }
        return httpManager;
    }
}
