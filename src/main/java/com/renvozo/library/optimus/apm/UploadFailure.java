/*
 * Immutable record of one upload failure. Only code and message have getters; the id appears only
 * in toString, for example {id=a1, code=404, message=Not Found}.
 */
package com.renvozo.library.optimus.apm;

/**
 * A file that could not be uploaded: the uploader's id for it, the failure code and message.
 */
public class UploadFailure {
    private final String id;
    private final int code;
    private final String message;

    public UploadFailure(String id, int code, String message) {
        this.id = id;
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "{id=" + id + ", code=" + code + ", message=" + message + "}";
    }
}
