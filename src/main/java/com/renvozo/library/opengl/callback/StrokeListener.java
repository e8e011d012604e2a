package com.renvozo.library.opengl.callback;

/**
 * Told about the touches and strokes of a scrawl presenter.
 */
public interface StrokeListener {

    /** A finger went down on the surface. */
    void onPress();

    /** The finger went up. */
    void onRelease();

    /** A stroke started. */
    void onStrokeBegin();

    /** The stroke was finished. */
    void onStrokeEnd();

    /** A zoom gesture was made. */
    void onZoomGesture();
}
