/*
 * Holds the outcome of a payment validation: the service's code, message, request id and data
 * string, plus the raw JSON and a client-side accepted flag. Code defaults to -1, so a result
 * counts as a success only when a code of 0 is set or parsed.
 */
package com.renvozo.library.charge.verify;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidPaymentResult {
    private boolean accepted = false;
    private int code = -1;
    private String data;
    private String message;
    private String rawJson;
    private String requestId;

    public ValidPaymentResult() {
    }

    public ValidPaymentResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Never returns null; if the text is not valid JSON the result keeps code -1 and only the raw
     * text. Missing string fields become empty strings through optString, and a missing code stays
     * -1.
     */
    public static ValidPaymentResult parse(String json) {
        ValidPaymentResult result = new ValidPaymentResult();
        result.setCode(-1);
        result.setRawJson(json);
        try {
            JSONObject object = new JSONObject(json);
            result.setCode(object.optInt("code", -1));
            result.setMessage(object.optString("msg"));
            result.setRequestId(object.optString("request_id"));
            result.setData(object.optString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isSuccess() {
        return this.code == 0;
    }

    public int getCode() {
        return this.code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    /**
     * True when the code is 0 or the caller set the accepted flag.
     */
    public boolean isUsable() {
        return isSuccess() || this.accepted;
    }
}
