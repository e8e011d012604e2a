/*
 * Its four callbacks cover creating one extra render output, resizing it, drawing each frame and
 * tearing it down.
 */
package com.renvozo.flycamera;

/**
 * Draws one extra output surface (such as the encoder's) on the render thread: onDrawFrame returns
 * false to skip the frame for that surface.
 */
public interface FrameListener {
    void onCreate();

    void onSizeChanged(int width, int height);

    boolean onDrawFrame();

    void onDestroy();
}
