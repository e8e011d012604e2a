/*
 * Sends the encoded request for one AbConfig to the allot endpoint and decodes replies into
 * ABTestingResponse with that same config. ABTestingManager creates one per request, calls send,
 * and calls createRequest on a 200 answer.
 */
package com.renvozo.library.abtesting;

import android.util.Log;

import com.renvozo.http.HttpRequest;
import com.renvozo.e.listener.Callback;

public class AbRequester {
    private final AbConfig config;

    AbRequester(AbConfig config) {
        this.config = config;
    }

    ABTestingResponse createRequest(byte[] responseBodyBytes) {
        return new ABTestingResponse(config, responseBodyBytes);
    }

    /**
     * Returns without sending and without invoking callback when the config is invalid or encoding
     * fails. The test flag selects the test host.
     */
    void send(Callback callback, boolean isUser) {
        if (!ABTestingManager.isConfigValid(config)) {
            return;
        }

        byte[] requestBodyBytes = AbRequestEncoder.encode(config);
        if (requestBodyBytes == null || requestBodyBytes.length == 0) {
            Log.e("ABTestingAPI", "ABTesting requestContent=null");
            return;
        }

        String url;
        if (config.isTestEnv()) {
            url = "http://test.ab-service.example" + "/ab_allot";
        } else {
            url = SERVER_HOST + "/ab_allot";
        }
        if (ABTestingManager.isDebug()) {
            Log.d("ABTestingAPI", "requestABTestingCode url=" + url);
        }

        HttpRequest httpRequest = new HttpRequest("POST", url);
        httpRequest.addByteArrayParam("", requestBodyBytes);
        if (isUser) {
            HttpClientHolder.getClient().enqueue(httpRequest, callback);
        } else {
            HttpClientHolder.getClient().enqueueDefault(httpRequest, callback);
        }
    }

    private static final String SERVER_HOST = "https://ab-service.example";
}
