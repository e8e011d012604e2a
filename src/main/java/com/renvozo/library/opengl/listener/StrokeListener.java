/*
 * Five no-argument callbacks: touch begin and cancel, stroke finished, and scale begin and end.
 */
package com.renvozo.library.opengl.listener;

/**
 * Told about the touches, strokes and scaling on a brush surface.
 */
public interface StrokeListener {

    void onTouchBegin();

    void onStrokeFinished();

    void onScaleBegin();

    void onScaleEnd();

    void onTouchCancel();
}
