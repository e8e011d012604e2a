/*
 * Receives plain notifications from a pen surface about touch stages and GL surface events; none
 * of them carry data.
 */
package com.renvozo.core.magicpen;

/**
 * Told about the touches on a pen surface and about its GL surface.
 */
public interface IMtPenCallback {

    /** A finger went down. */
    void onTouchBegan();

    /** The finger went up before anything was drawn. */
    void onCancelDrawing();

    /** A stroke was finished. */
    void onCancelScrawlOperate();

    void onSurfaceCreated();

    void onSurfaceChanged();
}
