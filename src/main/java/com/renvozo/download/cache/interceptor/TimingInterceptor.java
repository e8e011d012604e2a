/*
 * Measures the wall time of each request through the rest of the chain and, when a reporter is
 * present, reports it in milliseconds; any exception is also reported before being rethrown.
 */
package com.renvozo.download.cache.interceptor;

import com.renvozo.e.listener.DownloadListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimingInterceptor implements Interceptor {

    private DownloadListener reporter;

    @Override
    public Response intercept(Chain chain) throws IOException {
        //耗时信息统计
        String url = null;
        long startNs = System.nanoTime();
        Request request = null;
        try {
            request = chain.request();
            Response response = chain.proceed(request);
            return response;
        } catch (Exception e) {
            if (reporter != null) {
                if (request != null && request.url() != null) {
                    url = request.url().toString();
                }
                reporter.onError(url, e);
            }
            throw e;
        } finally {
            long endNs = System.nanoTime();
            if (reporter != null) {
                if (request != null && request.url() != null) {
                    url = request.url().toString();
                }
                // Runs after the catch as well, so a failed request reports onError and then
                // onSpeed; 250,000,000 ns elapsed gives 250.0.
                reporter.onSpeed(url, (float) ((endNs - startNs) / 1000000.0));
            }
        }
    }

}
