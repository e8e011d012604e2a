/*
 * Holds the single callback that receives each recorded frame as an NV12 byte array.
 */
package com.renvozo.flycamera;

/**
 * Callbacks of the recording view's continuous capture.
 */
public class CameraCallbacks {

    /** Gets each recorded frame read back and converted to NV12. */
    public interface ContinuousCaptureCallback {
        void onFrameCaptured(byte[] nv12);
    }
}
