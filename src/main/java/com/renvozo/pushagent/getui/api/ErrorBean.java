/*
 * Gson fills the private fields from the JSON names error_code and error; only error has a setter,
 * so an ErrorBean built locally keeps error_code at 0.
 */
package com.renvozo.pushagent.getui.api;

/**
 * Error returned by the server (or built locally): the message and the server's error code.
 */
public class ErrorBean {
    private int error_code;
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getError_code() {
        return error_code;
    }
}
