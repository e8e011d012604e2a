/*
 * Turns each HttpRequest into an OkHttp call on one shared client and runs a batch in order,
 * reporting every step to a NetworkListener. executeSync uses the calling thread and executeAsync
 * a new Thread per batch; both go through run. run keeps a call in the running map only while it
 * executes, so cancel can reach it. A false from onResult or an IOException ends the batch, and
 * onFinish comes only after the last request.
 */
package com.renvozo.libmtsns.net.http;

import com.renvozo.libmtsns.net.callback.NetworkListener;
import com.renvozo.libmtsns.net.request.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs platform API requests one after another, in the caller's thread or in a worker thread,
 * and lets them be cancelled by URL.
 */
public class NetworkProxy {

    private static NetworkProxy instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Maps each in-flight call to its URL. It is guarded by synchronizing on the map itself
     * because run and cancel may touch it from different threads.
     */
    private final Map<Call, String> running = new HashMap<>();

    public static synchronized NetworkProxy getInstance() {
        if (instance == null) {
            instance = new NetworkProxy();
        }
        return instance;
    }

    public void executeSync(NetworkListener listener, HttpRequest... requests) {
        run(listener, requests);
    }

    public void executeAsync(final NetworkListener listener, final HttpRequest... requests) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkProxy.this.run(listener, requests);
            }
        }).start();
    }

    /**
     * Cancels the running requests to the given URL, or all of them for "ALL".
     */
    public void cancel(String url) {
        synchronized (running) {
            for (Map.Entry<Call, String> entry : running.entrySet()) {
                if ("ALL".equals(url) || entry.getValue().startsWith(url)) {
                    entry.getKey().cancel();
                }
            }
        }
    }

    private void run(NetworkListener listener, HttpRequest[] requests) {
        for (int i = 0; i < requests.length; i++) {
            String url = requests[i].getUrl();
            Call call = client.newCall(buildRequest(requests[i]));
            synchronized (running) {
                running.put(call, url);
            }
            try {
                Response response = call.execute();
                // The body is read whole into a String whatever the HTTP status, so a 4xx or 5xx
                // reply still reaches onResult, not onError.
                String body = response.body() != null ? response.body().string() : null;
                // Percent done uses integer division: with 3 requests the steps are 33, 66 and
                // 100. taskID is the request's index in the array.
                listener.onProgress(url, i, (i + 1) * 100 / requests.length);
                if (!listener.onResult(url, i, body)) {
                    return;
                }
            } catch (IOException e) {
                listener.onError(url, i, -1, e);
                return;
            } finally {
                // Runs on every exit, including the early returns, so a finished call never stays
                // in the map.
                synchronized (running) {
                    running.remove(call);
                }
            }
        }
        // With an empty requests array the loop is skipped and onFinish is called at once.
        listener.onFinish();
    }

    private Request buildRequest(HttpRequest request) {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        Map<String, Object> params = request.getParams();
        // No params gives a GET. A non-null but empty map still makes a POST with an empty form.
        if (params == null) {
            return builder.build();
        }
        boolean hasFile = false;
        for (Object value : params.values()) {
            // The |= keeps the flag true once any File value is seen, so one file switches the
            // whole body to multipart.
            hasFile |= value instanceof File;
        }
        RequestBody body;
        if (!hasFile) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    multipart.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else {
                    multipart.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            body = multipart.build();
        }
        return builder.post(body).build();
    }
}
