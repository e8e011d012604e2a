/*
 * Singleton that sends a request through HttpManager's default queue and maps the outcome onto
 * ResponseCallback; the body text goes along on both status paths, and a transport error becomes a
 * ResponseBean with code -1.
 */
package com.renvozo.network.http;

import com.renvozo.e.listener.Callback;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.impl.ResponseCallback;

/**
 * Runs API requests on HttpManager's client and reports them to a {@link ResponseCallback}: a 200
 * answer as success with its body, another status as a response failure, no answer as a failure.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void enqueue(HttpRequest request, final ResponseCallback<String> callback) {
        HttpManager.getInstance().enqueueDefault(request, new Callback() {
            @Override
            public void onResponse(HttpResponse response) {
                // The body is read before the status check, so both the success and the failure
                // path carry it.
                String body = response.getBodyString();
                // Only exactly 200 counts as success; other 2xx codes, such as 204, go to
                // handleResponseFailure.
                if (response.getStatusCode() == 200) {
                    // The second argument is always false here.
                    callback.handleResponseSuccess(body, false);
                } else {
                    callback.handleResponseFailure(new ResponseBean(response.getStatusCode(), body, null));
                }
            }

            @Override
            public void onError(HttpRequest request, Exception e) {
                // String.valueOf turns a null exception message into the text null, so null is
                // never passed on as the message.
                callback.handleFailure(new ResponseBean(-1, String.valueOf(e.getMessage()), null));
            }
        });
    }
}
