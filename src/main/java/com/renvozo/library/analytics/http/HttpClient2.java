/*
 * Base for the SDK's HTTP clients: it declares asynchronous get and postAsync that report through
 * HttpCallback, alongside the blocking post inherited from NetworkClient.
 */
package com.renvozo.library.analytics.http;

/**
 * Shared settings of the SDK's HTTP clients. The n-th connect attempt waits n * connectTimeout.
 */
public abstract class HttpClient2 implements NetworkClient {
    /**
     * Subclasses start from these defaults, connect 5000, read 10000 and 3 retries, and may change
     * them.
     */
    protected int connectTimeout = 5000;
    protected int readTimeout = 10000;
    protected int maxRetries = 3;

    public abstract void get(String url, HttpCallback callback);

    public abstract void postAsync(String url, byte[] input, HttpCallback callback);

    /**
     * Call order: onFinish when the request begins, onStart once connected, then onSuccess (HTTP
     * 200) or onError, and onRetry last of all.
     */
    public interface HttpCallback {
        void onStart();

        void onSuccess(int statusCode, String response, int retryCount);

        void onFinish();

        void onError(int statusCode, String response, int retryCount);

        void onRetry();
    }
}
