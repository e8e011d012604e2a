/*
 * Declares one callback method, onFinish, which takes no arguments and returns nothing.
 */
package com.renvozo.business.ads.meitu.callback;

public interface FinishCallback {
    void onFinish();
}
