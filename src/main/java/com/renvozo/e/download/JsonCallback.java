/*
 * Reads the whole response body as a string, parses it into a JSONObject and passes it to
 * onSuccess with the status code and headers. Request failures, I/O errors while reading and
 * unparseable JSON all go to onFailure.
 */
package com.renvozo.e.download;

import com.renvozo.e.listener.Callback;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请使用此类来返回JSONObject数据
 */
public abstract class JsonCallback extends Callback {

    public abstract void onSuccess(final int statusCode, final Map<String, List<String>> headers, JSONObject json);

    @Override
    public final void onRequestFailure(final HttpRequest request, final Exception e) {
        // Reports the request held by this callback rather than the argument.
        onFailure(getRequest(), e);
    }

    @Override
    public final void onResponse(final HttpResponse response) {
        try {
            // The status is not checked first, so a non-2xx response with a JSON body still
            // reaches onSuccess.
            String result = response.getRawResponse().body().string();
            onSuccess(response.getRawResponse().code(), response.getHeaders(), new JSONObject(result));
        } catch (final JSONException e) {
            onFailure(getRequest(), e);
        } catch (final IOException e) {
            onFailure(getRequest(), e);
        }
    }

    public abstract void onFailure(HttpRequest request, final Exception exception);

}
