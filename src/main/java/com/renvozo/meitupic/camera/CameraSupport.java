/*
 * Checks a camera id against the count the platform reports, so the valid ids run from 0 to
 * getNumberOfCameras() minus 1.
 */
package com.renvozo.meitupic.camera;

import android.hardware.Camera;

/**
 * Whether the device has the camera a caller asks for.
 */
public class CameraSupport {

    public static boolean isSupported(int cameraId) {
        return cameraId >= 0 && cameraId < Camera.getNumberOfCameras();
    }
}
