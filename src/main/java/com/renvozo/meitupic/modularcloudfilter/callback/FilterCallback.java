/*
 * Single-method callback that delivers a boolean outcome.
 */
package com.renvozo.meitupic.modularcloudfilter.callback;

public interface FilterCallback {
    void onResult(boolean result);
}
