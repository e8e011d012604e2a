/*
 * Pairs an HttpRequest with OkHttp's Response. When the response is null, the getters return
 * placeholders: an empty URL, status -1, and null headers and bodies.
 */
package com.renvozo.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 响应包装类
 */

@SuppressWarnings("all")
public class HttpResponse {

    private HttpRequest request;
    private Response response;

    public HttpResponse(HttpRequest request, Response response) {
        this.request = request;
        this.response = response;
    }

    public String getUrl() {
        return (request == null ? "" : request.getUrl());
    }

    public String getHeader(String name) {
        return (response == null ? null : response.header(name));
    }

    public Response getRawResponse() {
        return this.response;
    }

    public int getStatusCode() {
        return (response == null ? -1 : response.code());
    }

    public Map<String, List<String>> getHeaders() {
        return (response == null ? null : response.headers().toMultimap());
    }

    /**
     * The body can be consumed only once, because string and bytes read it fully and close it. Use
     * just one of the three body getters per response; an IOException is printed and yields null.
     */
    public String getBodyString() {
        String bodyString = null;
        try {
            bodyString = (response == null ? null : response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bodyString;
    }

    public byte[] getBodyBytes() {
        byte[] bytes = null;
        try {
            bytes = (response == null ? null : response.body().bytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }
    /**
     * The stream stays open until the caller closes it.
     */
    public InputStream getBodyStream() {
        return (response == null ? null : response.body().byteStream());
    }

}
