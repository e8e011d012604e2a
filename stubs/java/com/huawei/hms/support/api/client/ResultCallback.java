package com.huawei.hms.support.api.client;

/**
 * Stands in for the Huawei HMS result callback.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
