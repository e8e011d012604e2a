/*
 * Error holder for ResponseCallback's failure paths. UserApi builds one with code -1, no message
 * and an error text.
 */
package com.renvozo.mtcommunity.common.bean.impl;

import com.renvozo.mtcommunity.common.bean.impl.core.BaseBean;

/**
 * An error answer of the server: code, message for the user, and the error text.
 */
public class ResponseBean extends BaseBean {
    private int error_code;
    private String msg;
    private String error;

    /**
     * Leaves the code at 0 and both texts null.
     */
    public ResponseBean() {
    }

    public ResponseBean(int errorCode, String msg, String error) {
        this.error_code = errorCode;
        this.msg = msg;
        this.error = error;
    }

    public int getError_code() {
        return error_code;
    }

    public String getMsg() {
        return msg;
    }

    public String getError() {
        return error;
    }
}
