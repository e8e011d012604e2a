/*
 * Subtype of MTMVException for errors caused by calling the library in the wrong way.
 */
package com.renvozo.library.media.exception;

/**
 * 这个异常偏向于我们的使用方式不对导致的
 */

public class MTMVIllegalArgumentException extends MTMVException {

    public MTMVIllegalArgumentException() {
    }

    public MTMVIllegalArgumentException(String message) {
        super(message);
    }

}
