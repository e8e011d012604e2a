/*
 * Listener for entering and exiting a state, with no arguments.
 */
package com.renvozo.business.ads.core.callback;

public interface StateCallback {
    void onEnter();

    void onExit();
}
