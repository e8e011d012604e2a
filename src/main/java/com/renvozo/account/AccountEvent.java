/*
 * A plain event holder. The type is fixed when the event is built, while success and the request
 * code and tag are public, mutable fields filled through the setters, and they default to false, 0
 * and null.
 */
package com.renvozo.account;

/**
 * Posted on the event bus when a login, bind or logout ends: its type, whether it succeeded and
 * the request (code and tag) that started it.
 */
public class AccountEvent {
    public final int type;
    public boolean success;
    public int requestCode;
    public String requestTag;

    public AccountEvent(int type) {
        this.type = type;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setRequest(int requestCode, String requestTag) {
        this.requestCode = requestCode;
        this.requestTag = requestTag;
    }
}
