/*
 * Each instance owns one okhttp3 adapter bound to it, plus the request given to setRequest. The
 * adapter reads that request when a call ends, so setRequest has to come before the call is
 * enqueued. Both onResult overloads only forward to handleResponse or handleException.
 */
package com.renvozo.e.listener;

import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;

/**
 * Result of an HttpManager request. The synchronous calls hand the response to handleResponse and
 * errors to handleException; the asynchronous ones go through getOkHttpCallback(). Each failure
 * hook passes on to the next (onRequestFailure, onFailure, onException, onError), so a subclass
 * overrides the one it needs.
 */
public abstract class Callback {

    private HttpRequest request;

    /**
     * Built once per instance, so every asynchronous call made with this callback reports into
     * this same object.
     */
    private final okhttp3.Callback okHttpCallback = new OkHttpCallbackAdapter(this);

    /**
     * Gives the adapter in this package direct access to the private request field.
     */
    static HttpRequest requestOf(Callback callback) {
        return callback.request;
    }

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public okhttp3.Callback getOkHttpCallback() {
        return okHttpCallback;
    }

    public void handleResponse(HttpResponse response) {
        onResponse(response);
    }

    public void handleException(HttpRequest request, Exception e) {
        onRequestFailure(request, e);
    }

    public void onResult(HttpResponse response) {
        handleResponse(response);
    }

    public void onResult(HttpRequest request, Exception e) {
        handleException(request, e);
    }

    public void onResponse(HttpResponse response) {
    }

    public void onRequestFailure(HttpRequest request, Exception e) {
        onFailure(request, e);
    }

    public void onFailure(HttpRequest request, Exception e) {
        onException(request, e);
    }

    public void onException(HttpRequest request, Exception e) {
        onError(request, e);
    }

    /**
     * End of the failure chain; by default it does nothing.
     */
    public void onError(HttpRequest request, Exception e) {
    }
}
