/*
 * An OkHttp interceptor that reports the url together with the remote IP address and port of the
 * connection a request used, once the response has arrived and a reporter is present.
 */
package com.renvozo.download.cache.interceptor;

import com.renvozo.e.listener.DownloadListener;

import java.io.IOException;
import java.net.InetSocketAddress;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectionInterceptor implements Interceptor {

    private DownloadListener reporter;

    /**
     * The request is read from the chain; its url identifies the download.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {

        String url = null;
        Request request = chain.request();
        if (request != null && request.url() != null) {
            url = request.url().toString();
        }
        // Read before proceeding, from the route of the connection the chain already holds.
        InetSocketAddress address = chain.connection().route().socketAddress();
        Response response = chain.proceed(request);
        if (reporter != null) {
            reporter.onConnected(url, address.getAddress(), address.getPort());
        }
        return response;
    }

}
