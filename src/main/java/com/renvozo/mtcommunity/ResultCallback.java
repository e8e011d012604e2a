/*
 * Single-method listener reporting a yes-or-no outcome.
 */
package com.renvozo.mtcommunity;

/**
 * Whether a community step succeeded.
 */
public interface ResultCallback {
    void onResult(boolean success);
}
