/*
 * Subtype of MTMVException for failed JNI call results other than illegal arguments.
 */
package com.renvozo.library.media.exception;

/**
 * Jni调用结果异常，排除非法参数异常后归为这一类
 */

public class MTMVNativeResultException extends MTMVException {

    public MTMVNativeResultException() {
    }

    public MTMVNativeResultException(String message) {
        super(message);
    }

}
