/*
 * Carries the outcome of one beautify run back through BeautifyCallback: a status code and
 * message, plus optional output path, task key, image meta, action info, progress and the raw JSON
 * response. Success and cancellation are derived from the code alone.
 */
package com.renvozo.library.cloudbeautify;

import com.renvozo.library.cloudbeautify.bean.ActionBean;
import com.renvozo.library.cloudbeautify.bean.ResponseMeta;

import org.json.JSONObject;

/**
 * 美化结果，包含了美化后的路径，代表了本次美化的状态及错误信息。
 */
public class BeautifyResult {
    /**
     * 错误码，0为成功，其它为错误信息。
     */
    private int code = 0;
    private String message;
    private Object data;
    private String taskKey;
    private String outputPath;
    /**
     * 图像元信息。
     */
    private ResponseMeta pictureInfo;

    private String tag;
    /**
     * 包含多个担当美化动作的信息。
     */
    private ActionBean action;
    /**
     * 当前的任务进度
     */
    private int progress;
    /**
     * 原始json数据
     */
    private JSONObject json;

    /**
     * Only the code is required; every other field stays null or 0 until a setter fills it.
     */
    public BeautifyResult(int code) {
        this.code = code;
    }

    public BeautifyResult(int code, String msg) {
        this.code = code;
        message = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setAction(ActionBean action) {
        this.action = action;
    }

    public void setPictureInfo(ResponseMeta pictureInfo) {
        this.pictureInfo = pictureInfo;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Any non-zero code counts as failure, including the 10000 and 10001 codes from
     * CloudBeautifierImpl's start checks and the -4 cancel code.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    /**
     * A code of -4 marks cancellation; such a result is also reported as not successful.
     */
    public boolean isCanceled() {
        return code == -4;
    }

    public int getCode() {
        return code;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public ResponseMeta getPictureInfo() {
        return pictureInfo;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public int getProgress() {
        return progress;
    }

    public ActionBean getAction() {
        return action;
    }

    public JSONObject getJson() {
        return json;
    }

}
