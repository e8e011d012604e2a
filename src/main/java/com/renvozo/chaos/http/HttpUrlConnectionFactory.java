/*
 * Creates a new HttpUrlConnection for each request. It checks network availability through
 * NetworkUtils when a context is held, and otherwise reports the network as available.
 */
package com.renvozo.chaos.http;

import android.content.Context;

import com.renvozo.chaos.utils.NetworkUtils;

/**
 * 默认hurl请求的工厂方法
 */
public class HttpUrlConnectionFactory implements ConnectionFactory {

    private Context context;


    public HttpUrlConnection newConnection() {
        return new HttpUrlConnection();
    }

    @Override
    public boolean isAvailable() {
        return context != null ? NetworkUtils.isNetworkAvailable(context) : true;
    }


    @Override
    public HttpConnection createConnection() {

        return newConnection();
    }

}
