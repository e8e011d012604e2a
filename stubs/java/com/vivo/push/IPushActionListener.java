/*
 * Takes a push switch's state code, but the PushClient here never calls it.
 */
package com.vivo.push;

/**
 * Stands in for the vivo push SDK's action listener (IPushActionListener).
 */
public interface IPushActionListener {
    void onStateChanged(int stateCode);
}
