/*
 * Collects one HTTP call's URL, query parameters, headers and four kinds of body parameters in
 * concurrent maps. buildRequest, called by HttpManager, turns this state into an OkHttp Request.
 * It takes GET or POST from the method, or infers it from whether any body parameter exists, and
 * picks the body encoding from which maps are filled. The Call is stored back here for cancel and
 * isCanceled. A null key or value in any add method throws NullPointerException, and parameter
 * order on the wire is not fixed.
 */
package com.renvozo.http;

import android.content.Context;

import com.renvozo.net.http.cache.log.Logger;
import com.renvozo.e.listener.body.ProgressRequestBody;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 请求包装类
 */
@SuppressWarnings("all")
public class HttpRequest {

    private static final String TAG = HttpRequest.class.getSimpleName();

    private Context context;
    /**
     * Stays null unless the constructor received GET or POST; null means buildRequest infers the
     * method.
     */
    private String method = null;
    private String url = "";
    private ConcurrentHashMap<String, String> queryParams = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap<String, String> formParams = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap<String, String> multipartParams = new ConcurrentHashMap<String, String>();
    private ConcurrentHashMap<String, File> fileParams = new ConcurrentHashMap<String, File>();
    private ConcurrentHashMap<String, byte[]> byteArrayParams = new ConcurrentHashMap<String, byte[]>();
    private Call call = null;
    /**
     * Every buildRequest call reuses this one builder. Url and headers are reset each time, while
     * method and body are set only by the POST path.
     */
    private Request.Builder requestBuilder = new Request.Builder();
    private Object tag = null;
    private ProgressRequestBody.ProgressListener progressListener; // 上传进度回调

    public HttpRequest() {
    }

    public HttpRequest(String method) {
        this(method, null);
    }

    public HttpRequest(String method, String url) {
        this(method, url, null);
    }

    public HttpRequest(String method, String url, Map<String, String> headerParams) {
        this(method, url, headerParams, null);
    }

    /**
     * Any method other than GET or POST (trimmed, in any case) is ignored and leaves method null.
     * The URL goes through setUrl, so an unparseable one becomes the empty string; a null or empty
     * header or form map is skipped.
     */
    public HttpRequest(String method, String url, Map<String, String> headerParams, Map<String, String> formParams) {
        if (method != null && method.length() > 0) {
            if (method.trim().equalsIgnoreCase("GET") || method.trim().equalsIgnoreCase("POST")) {
                this.method = method;
            }
        }

        if (url != null && url.length() > 0) {
            setUrl(url);
        }

        if (headerParams != null && !headerParams.isEmpty()) {
            for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                addHeader(entry.getKey(), entry.getValue());
            }
        }

        if (formParams != null && !formParams.isEmpty()) {
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                addFormParam(entry.getKey(), entry.getValue());
            }
        }
    }

    private String buildUrl() {
        if (queryParams == null || queryParams.isEmpty()) {
            return url;
        }

        if (HttpUrl.parse(url) == null) {
            return url;
        }

        HttpUrl.Builder okUrl = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            okUrl.addQueryParameter(entry.getKey(), entry.getValue());
        }

        return okUrl.build().toString();
    }

    /**
     * Every body except the empty one for no parameters is wrapped with progressListener as it
     * stands at build time. setProgressListener must therefore come before the request is built.
     */
    private RequestBody wrapRequestBody(RequestBody requestBody) {
        return new ProgressRequestBody(requestBody, progressListener);
    }

    private Headers buildHeaders() {
        // Headers.of copies the current map, so headers added after buildRequest don't reach the
        // built request.
        return Headers.of(headers);
    }

    private Request buildGetRequest() {
        return requestBuilder.build();
    }

    /**
     * Exactly one branch sets the body, chosen by which of the four maps are non-empty. With no
     * parameters, an empty octet-stream body is posted so the POST still has a body.
     */
    private Request buildPostRequest() {
        if (hasNoParams()) {
            requestBuilder.post(RequestBody.create(MediaType.parse("application/octet-stream"), ""));
        } else if (!formParams.isEmpty() && multipartParams.isEmpty() && fileParams.isEmpty() && byteArrayParams.isEmpty()) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                bodyBuilder.add(entry.getKey(), entry.getValue());
            }
            requestBuilder.post(wrapRequestBody(bodyBuilder.build()));
        } else if (formParams.isEmpty() && !multipartParams.isEmpty() && fileParams.isEmpty() && byteArrayParams.isEmpty()) {
            // Several multipart fields give a multipart/form-data body. A single one is sent as a
            // raw body, with its key parsed as the media type and its value as the content, so
            // addMultipartParam("application/json", json) posts json as application/json.
            if (multipartParams.size() > 1) {
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                bodyBuilder.setType(MultipartBody.FORM);
                for (Map.Entry<String, String> entry : multipartParams.entrySet()) {
                    bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
                requestBuilder.post(wrapRequestBody(bodyBuilder.build()));
            } else {
                for (Map.Entry<String, String> entry : multipartParams.entrySet()) {
                    requestBuilder.post(wrapRequestBody(RequestBody.create(MediaType.parse(entry.getKey()), entry.getValue())));
                    break;
                }
            }
        } else if (formParams.isEmpty() && multipartParams.isEmpty() && !fileParams.isEmpty() && byteArrayParams.isEmpty()) {
            // Several files become file parts named after each file. A single file is sent as the
            // whole raw body, and its key is not sent.
            if (fileParams.size() > 1) {
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                bodyBuilder.setType(MultipartBody.FORM);
                for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                    File file = entry.getValue();
                    bodyBuilder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
                requestBuilder.post(wrapRequestBody(bodyBuilder.build()));
            } else {
                for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                    requestBuilder.post(wrapRequestBody(RequestBody.create(MediaType.parse("application/octet-stream"), entry.getValue())));
                    break;
                }
            }
        } else if (formParams.isEmpty() && multipartParams.isEmpty() && fileParams.isEmpty() && !byteArrayParams.isEmpty()) {
            // Byte arrays follow the same split, with the key also used as each part's filename.
            if (byteArrayParams.size() > 1) {
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                bodyBuilder.setType(MultipartBody.FORM);
                for (Map.Entry<String, byte[]> entry : byteArrayParams.entrySet()) {
                    String key = entry.getKey();
                    byte[] array = entry.getValue();
                    bodyBuilder.addFormDataPart(entry.getKey(), key, RequestBody.create(MediaType.parse("application/octet-stream"), array));
                }
                requestBuilder.post(wrapRequestBody(bodyBuilder.build()));
            } else {
                for (Map.Entry<String, byte[]> entry : byteArrayParams.entrySet()) {
                    requestBuilder.post(wrapRequestBody(RequestBody.create(MediaType.parse("application/octet-stream"), entry.getValue())));
                    break;
                }
            }
        } else {
            // Any mix of map kinds goes into one multipart/form-data body. Form and multipart
            // fields become plain parts and files and byte arrays become file parts, so a lone
            // multipart entry here is an ordinary field, not a raw body.
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            bodyBuilder.setType(MultipartBody.FORM);

            if (!formParams.isEmpty()) {
                for (Map.Entry<String, String> entry : formParams.entrySet()) {
                    bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }

            if (!multipartParams.isEmpty()) {
                for (Map.Entry<String, String> entry : multipartParams.entrySet()) {
                    bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }

            if (!fileParams.isEmpty()) {
                for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                    String key = entry.getKey();
                    File file = entry.getValue();
                    bodyBuilder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
            }

            if (!byteArrayParams.isEmpty()) {
                for (Map.Entry<String, byte[]> entry : byteArrayParams.entrySet()) {
                    String key = entry.getKey();
                    byte[] array = entry.getValue();
                    bodyBuilder.addFormDataPart(key, key, RequestBody.create(MediaType.parse("application/octet-stream"), array));
                }
            }

            requestBuilder.post(wrapRequestBody(bodyBuilder.build()));
        }

        return requestBuilder.build();
    }

    private boolean hasNoParams() {
        return formParams.isEmpty() && multipartParams.isEmpty() && fileParams.isEmpty() && byteArrayParams.isEmpty();
    }

    /**
     * Besides storing the Context, this adds the header RFBP: enable. HttpManager passes a file
     * download to its interceptor only when this Context is non-null.
     */
    public void setContext(Context context) {
        addHeader("RFBP","enable");
        this.context = context;
    }

    public void setProgressListener(ProgressRequestBody.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void addFileParam(String key, File value) {
        fileParams.put(key, value);
    }

    public void addQueryParam(String key, String value) {
        queryParams.put(key, value);
    }

    public void addByteArrayParam(String key, byte[] value) {
        byteArrayParams.put(key, value);
    }

    public void setCall(Call call) {
        this.call = call;
    }

    /**
     * An unparseable url leaves the empty string rather than keeping the old value; a parsed one
     * is stored in HttpUrl's string form.
     */
    public void setUrl(String url) {
        HttpUrl httpUrl = null;
        try {
            httpUrl = HttpUrl.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (httpUrl == null) {
            this.url = "";
        } else {
            this.url = httpUrl.toString();
        }
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addFormParam(String name, String value) {
        formParams.put(name, value);
    }

    public void addMultipartParam(String name, String value) {
        multipartParams.put(name, value);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Resets url and headers on the shared builder, then dispatches on the method. An explicit GET
     * ignores every body parameter and an explicit POST always gets a body; with no method, any
     * body parameter selects POST.
     */
    protected Request buildRequest() {
        requestBuilder.url(buildUrl());
        requestBuilder.headers(buildHeaders());
        if (method != null) {
            if (method.trim().equalsIgnoreCase("GET")) {
                return buildGetRequest();
            } else if (method.trim().equalsIgnoreCase("POST")) {
                return buildPostRequest();
            }
        }

        return hasNoParams() ? buildGetRequest() : buildPostRequest();
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the live map, so changes made through it affect later builds.
     */
    public ConcurrentHashMap getQueryParams() {
        return queryParams;
    }

    public ConcurrentHashMap getHeaders() {
        return headers;
    }

    public ConcurrentHashMap getFormParams() {
        return formParams;
    }

    /**
     * Takes effect only after HttpManager has stored a Call through setCall. Before that it does
     * nothing, and isCanceled returns false.
     */
    public void cancel() {
        if (call != null) {
            Logger.debug(TAG, "cancel in httprequest.");
            call.cancel();
        }
    }

    public boolean isCanceled() {
        return call != null && call.isCanceled();
    }

}
