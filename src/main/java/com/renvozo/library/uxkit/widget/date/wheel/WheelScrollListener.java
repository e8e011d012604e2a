/*
 * Callbacks a WheelView sends when a drag or animated scroll begins and when it settles.
 */
package com.renvozo.library.uxkit.widget.date.wheel;

/**
 * Start and end of a wheel's scrolling.
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
