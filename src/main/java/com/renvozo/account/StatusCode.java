/*
 * Holds one int status code, fixed at construction.
 */
package com.renvozo.account;

public class StatusCode {
    private int code;

    public StatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
