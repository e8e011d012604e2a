/*
 * Checked exception base type for this media library, with constructors that pass the message, the
 * cause and the stack-trace options straight to Exception.
 */
package com.renvozo.library.media.exception;

import android.os.Build;
import android.support.annotation.RequiresApi;

public class MTMVException extends Exception {
    public MTMVException() {
    }

    public MTMVException(String message) {
        super(message);
    }

    public MTMVException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * This overload can only be called on API level 24 (N) or newer.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public MTMVException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public MTMVException(Throwable cause) {
        super(cause);
    }
}
