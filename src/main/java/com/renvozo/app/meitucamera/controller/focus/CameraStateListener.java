package com.renvozo.app.meitucamera.controller.focus;

/**
 * Callback pair bracketing a camera state change; onBegin precedes onEnd.
 */
public interface CameraStateListener {
    void onBegin();

    void onEnd();

    /**
     * Whether the controller registered under this name is in use (the music panel's back key
     * turns it off before leaving).
     */
    boolean isActive();

    void setActive(boolean active);
}
