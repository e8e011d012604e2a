package com.huawei.hms.support.api.client;

/**
 * Stands in for the Huawei HMS pending result; the stand-in never delivers a result.
 */
public class PendingResult<R> {

    public void setResultCallback(ResultCallback<R> callback) {
    }
}
