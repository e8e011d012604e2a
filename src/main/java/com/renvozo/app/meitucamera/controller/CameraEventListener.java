package com.renvozo.app.meitucamera.controller;

import com.renvozo.app.meitucamera.event.CameraEvent;

/**
 * Listener of custom CameraEvent.
 */
public interface CameraEventListener {
    // 处理Camera事件
    boolean onCameraEvent(CameraEvent event);
}
