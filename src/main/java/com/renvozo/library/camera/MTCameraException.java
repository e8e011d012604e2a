/*
 * Unchecked exception type that carries only a message string.
 */
package com.renvozo.library.camera;

public class MTCameraException extends RuntimeException {
    public MTCameraException(String message) {
        super(message);
    }
}
