/*
 * Turns the stat endpoint's JSON reply into a success flag and an error text, and carries the
 * per-file results and upload failures back to the caller. parse fills in code, extCode and the
 * raw body. StatPoster then adds the two lists, or sets errorMessage when the request threw. Both
 * codes start at -1, so any reply that was not parsed counts as a failure.
 */
package com.renvozo.library.optimus.apm;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误码 extCode，服务端返回错误时对应的错误原因。
 * 0：成功
 * 1： 获取requestbody 发生不可预知的异常
 * 2：   协议解析失败
 * 3：   协议 可能被篡改
 * 4：   协议 后续处理失败
 * 5： 其它原因
 */
public class StatResponse {

    private int code = -1;

    private int extCode = -1;

    private String errorMessage; //非服务端返回的异常

    private String rawResponse = null;

    private List<UploadFailure> failures;

    private List<JSONObject> results;

    /**
     * An empty reply, text that is not JSON, or missing keys all leave the codes at -1.
     * rawResponse is set only once the text has parsed as JSON.
     */
    public static StatResponse parse(String response) {
        StatResponse statResponse = new StatResponse();
        if (TextUtils.isEmpty(response)) {
            return statResponse;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            statResponse.setRawResponse(response);
            statResponse.setCode(jsonObject.optInt("code", -1));
            statResponse.setExtCode(jsonObject.optInt("extCode", -1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statResponse;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorMessage(String message) {
        errorMessage = message;
    }

    public void setFailures(List<UploadFailure> uploadFailures) {
        this.failures = uploadFailures;
    }

    /**
     * Both codes must be 0. For example, code 0 with no extCode key gives extCode -1, so this
     * returns false.
     */
    public boolean isSuccess() {
        return code == 0 && extCode == 0;
    }

    /**
     * A non-empty errorMessage wins. Otherwise code 0 gives null even when extCode is non-zero,
     * code -1 gives a generic message, and any other code maps extCode 1 to 5 to fixed texts, with
     * the generic message as the fallback.
     */
    public String getErrorText() {
        if (!TextUtils.isEmpty(errorMessage)) {
            return errorMessage;
        }

        if (code == 0) {
            return null;
        } else if (code == -1) {
            return "请求失败";
        } else {
            switch (extCode) {
                case 1:
                    return "获取requestbody发生不可预知的异常";

                case 2:
                    return "协议解析失败 ";

                case 3:
                    return "协议可能被篡改 ";

                case 4:
                    return "协议后续处理失败 ";

                case 5:
                    return "其它原因";

                default:
                    return "请求失败";
            }
        }
    }

    public void setExtCode(int extCode) {
        this.extCode = extCode;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public void setResults(List<JSONObject> results) {
        this.results = results;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public List<UploadFailure> getFailures() {
        return failures;
    }

    public List<JSONObject> getResults() {
        return results;
    }
}
