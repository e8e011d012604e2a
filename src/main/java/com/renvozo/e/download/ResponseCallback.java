/*
 * Lets the response path of Callback end in a three-value form: handleResponse reaches
 * onResponse(HttpResponse), which unpacks status, headers and body text for the overload below,
 * whose default forwards to onSuccess.
 */
package com.renvozo.e.download;

import com.renvozo.e.listener.Callback;
import com.renvozo.http.HttpResponse;

import java.util.List;
import java.util.Map;

/**
 * Hands the status code, headers and body text of a response to onResponse, which passes them to
 * onSuccess unless overridden.
 */
public abstract class ResponseCallback extends Callback {

    @Override
    public void onResponse(HttpResponse response) {
        onResponse(response.getStatusCode(), response.getHeaders(), response.getBodyString());
    }

    public void onResponse(int statusCode, Map<String, List<String>> headers, String body) {
        // Every status code reaches onSuccess, a 404 as much as a 200; a subclass that cares must
        // check statusCode or override this method.
        onSuccess(statusCode, headers, body);
    }

    public void onSuccess(int statusCode, Map<String, List<String>> headers, String body) {
    }
}
