/*
 * Defines the two capture mode codes, 1 for photo and 2 for video, and checks an int against them,
 * so any other value such as 0 or 3 is rejected.
 */
package com.renvozo.meitupic.camera;

/**
 * The camera's capture modes as callers name them (CAMERA_TYPE, CameraIntentExtra.cameraMode).
 */
public class CameraModeUtils {
    public static final int MODE_PHOTO = 1;
    public static final int MODE_VIDEO = 2;

    public static boolean isValidMode(int mode) {
        return mode == MODE_PHOTO || mode == MODE_VIDEO;
    }
}
