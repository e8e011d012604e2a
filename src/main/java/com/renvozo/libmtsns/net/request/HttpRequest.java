/*
 * Pairs a URL with an optional parameter map in final fields. The map is held by reference, so
 * changes made to it before NetworkProxy builds the call show up in the sent request.
 */
package com.renvozo.libmtsns.net.request;

import java.util.Map;

/**
 * One request to a platform API: without params it is a GET of the URL, with params a POST whose
 * File values are sent as multipart parts.
 */
public class HttpRequest {

    private final String url;
    private final Map<String, Object> params;

    public HttpRequest(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
