/*
 * Creates a new OkHttpConnection for each request, each sharing the factory's Dns field. It checks
 * network availability with NetworkUtils against the context given at construction.
 */
package com.renvozo.chaos.http;

import android.content.Context;

import com.renvozo.chaos.utils.NetworkUtils;

import okhttp3.Dns;

public class OkHttpConnectionFactory implements ConnectionFactory {

    private Dns dns;
    private Context context;

    public OkHttpConnectionFactory(Context context) {
      this.context=context;
    }

    @Override
    public boolean isAvailable() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    public HttpConnection createConnection() {
        return new OkHttpConnection(dns);
    }
}
