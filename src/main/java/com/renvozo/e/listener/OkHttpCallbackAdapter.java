/*
 * Made by Callback itself, one per Callback instance, and holds nothing but that reference.
 */
package com.renvozo.e.listener;

import com.renvozo.http.HttpResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

class OkHttpCallbackAdapter implements okhttp3.Callback {
    final Callback callback;
    
    OkHttpCallbackAdapter(Callback callback) {
        super();
        this.callback = callback;
    }
    
    @Override
    public void onFailure(Call call, IOException exception) {
        // Network failures arrive as IOException and are passed on with the outer callback's
        // request; responses are wrapped in HttpResponse for the same request.
        this.callback.onRequestFailure(Callback.requestOf(this.callback), exception);
    }
    
    /**
     * OkHttp calls this for any HTTP response, error statuses included, so a 500 arrives here and
     * not in onFailure.
     */
    public void onResponse(Call call, Response response) throws IOException {
        this.callback.handleResponse(new HttpResponse(this.callback.getRequest(), response));
    }
}
