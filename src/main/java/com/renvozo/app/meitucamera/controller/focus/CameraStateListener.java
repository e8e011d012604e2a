package com.renvozo.app.meitucamera.controller.focus;

/**
 * Callback pair bracketing a camera state change; onBegin precedes onEnd.
 */
public interface CameraStateListener {
    void onBegin();

    void onEnd();
}
