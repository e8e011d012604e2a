package com.renvozo.app.meitucamera.event;

/**
 * Posted when the camera preview is touched.
 */
public class CameraTouchEvent {
}
