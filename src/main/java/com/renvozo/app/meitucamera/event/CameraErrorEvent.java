package com.renvozo.app.meitucamera.event;

/**
 * Posted when the camera reports an error while opening or previewing.
 */
public class CameraErrorEvent {
}
