package com.renvozo.e.listener;

import com.renvozo.http.HttpResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

class Callback$1 implements okhttp3.Callback {
    final Callback this$0;
    
    Callback$1(Callback this$0) {
        super();
        this.this$0 = this$0;
    }
    
    @Override
    public void onFailure(Call call, IOException exception) {
        // Network failures arrive as IOException and are passed on with the outer callback's
        // request; responses are wrapped in HttpResponse for the same request.
        this.this$0.onRequestFailure(Callback.requestOf(this.this$0), exception);
    }
    
    public void onResponse(Call call, Response response) throws IOException {
        this.this$0.handleResponse(new HttpResponse(this.this$0.getRequest(), response));
    }
}
