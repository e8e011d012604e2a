/*
 * Defines a blocking POST that returns its outcome as an HttpResponse.
 */
package com.renvozo.library.analytics.http;

/**
 * A blocking POST; HttpClient2 gives it over plain HTTP (HttpClient) and HTTPS (HttpsClient).
 */
public interface NetworkClient {

    HttpResponse post(String url, byte[] data);

    /**
     * code is the HTTP status, or -1 on failure with duration giving the failure kind.
     */
    class HttpResponse {
        public int code;
        public int duration;
        public byte[] body;

        public int getCode() {
            return code;
        }

        /**
         * Returns the array itself, not a copy, so changes by the caller show in the response.
         */
        public byte[] getBody() {
            return body;
        }
    }
}
