/*
 * Listener for a countdown's start, each remaining-time tick and finish.
 */
package com.renvozo.business.ads.core.callback;

public interface CountdownCallback {
    void onStart();

    void onTick(long millisUntilFinished);

    void onFinish();
}
