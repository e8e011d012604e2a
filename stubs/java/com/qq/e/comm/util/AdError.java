// Stand-in for the GDT (Tencent) ads SDK's error (not served by any registry): a code and a message.
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;

    /**
     * The message is dropped, unlike the SDK's AdError, which keeps it and returns it from
     * getErrorMsg.
     */
    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
