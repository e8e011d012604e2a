/*
 * Reads the server's response JSON into fields with opt getters, so a missing key takes a default
 * rather than failing. parse is the only way to build an instance, and the getters and
 * isNeedDownload then read the fields it set.
 */
package com.renvozo.library.cloudbeautify.bean;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The "response" part of the cloud beautify server's answer to pic/handle and pic/status: the
 * picture id, its processing status (2 = still processing), the wait hint, the result URL and the
 * binding of an anonymous upload.
 */
public class ApmResponse {

    private int code;
    private int status;
    private int resultCode;
    private int waitTime;
    private String picId;
    private String openId;
    private String downloadUrl;
    private String bindingId;
    private String bindingValue;

    /**
     * Returns null for an empty or unparsable text.
     */
    public static ApmResponse parse(String json) {
        // A null or empty text returns null before any JSON is parsed.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            ApmResponse response = new ApmResponse();
            // optInt gives 0 for a missing or non-numeric key, so a missing code or status reads
            // as 0.
            response.code = object.optInt("code");
            response.status = object.optInt("status");
            // A missing result_code becomes 3 rather than 0.
            response.resultCode = object.optInt("result_code", 3);
            response.waitTime = object.optInt("wait_time");
            // optString gives an empty string, not null, for a missing key, so these getters
            // return empty text when the server leaves a field out.
            response.picId = object.optString("pic_id");
            response.openId = object.optString("open_id");
            response.downloadUrl = object.optString("download_url");
            response.bindingId = object.optString("binding_id");
            response.bindingValue = object.optString("binding_value");
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public String getPicId() {
        return picId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getBindingId() {
        return bindingId;
    }

    public String getBindingValue() {
        return bindingValue;
    }

    /**
     * Status 1 means the server finished the picture and holds a result to fetch.
     */
    public boolean isNeedDownload() {
        // Any other status, including 2 (still processing) and a missing status (0), means nothing
        // is ready to fetch.
        return status == 1;
    }
}
