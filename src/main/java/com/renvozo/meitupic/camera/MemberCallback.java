/*
 * Declares the four steps a video job reports; onProgress takes the amount done and the total,
 * both as doubles.
 */
package com.renvozo.meitupic.camera;

/**
 * Told how a video job (the camera API's user name watermark) goes: began, progress, cancelled,
 * ended.
 */
public interface MemberCallback {
    void onStart();

    void onProgress(double progress, double total);

    void onCancel();

    void onComplete();
}
