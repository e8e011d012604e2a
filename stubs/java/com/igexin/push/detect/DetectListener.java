package com.igexin.push.detect;

/**
 * Stands in for the Getui SDK's detection listener.
 */
public interface DetectListener {
    void onDetectStart(DetectTarget target);

    void onDetectResult(DetectStatus status, DetectTarget target);
}
