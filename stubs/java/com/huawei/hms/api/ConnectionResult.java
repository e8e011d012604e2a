package com.huawei.hms.api;

/**
 * Stands in for the Huawei HMS connection result.
 */
public class ConnectionResult {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
