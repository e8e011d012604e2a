/*
 * Reads the meta block of a server response: a numeric code plus message, error, request URI and
 * token URL strings. BeautifyBindTask attaches the parsed result to its ProcessOption.
 */
package com.renvozo.library.cloudbeautify.bean;

import org.json.JSONObject;

public class ResponseMeta {

    /**
     * -1 marks a code that was never set or was missing from the JSON.
     */
    private int    code = -1;
    private String msg;
    private String error;
    private String requestUri;
    private String tokenUrl;

    /**
     * Returns null for null input; a missing code becomes -1 and missing strings become empty
     * strings, not null.
     */
    public static ResponseMeta parse(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        final int code = jsonObject.optInt("code", -1);
        final String msg = jsonObject.optString("msg");
        final String error = jsonObject.optString("error");
        final String requestUri = jsonObject.optString("request_uri");
        final String tokenUrl = jsonObject.optString("token_url");

        final ResponseMeta meta = new ResponseMeta();
        meta.setCode(code);
        meta.setMsg(msg);
        meta.setError(error);
        meta.setRequestUri(requestUri);
        meta.setTokenUrl(tokenUrl);

        return meta;
    }

    public int getCode() {
        return code;
    }

    public void setCode(final int code) {
        this.code = code;
    }

    public void setMsg(final String msg) {
        this.msg = msg;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public void setError(final String error) {
        this.error = error;
    }

    public void setRequestUri(final String requestUri) {
        this.requestUri = requestUri;
    }

    public void setTokenUrl(final String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    @Override
    public String toString() {
        // The error text is not included.
        return "code: " + code + " msg: " + msg + " uri: " + requestUri + " tokenUri: " + tokenUrl;
    }
}
