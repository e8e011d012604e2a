/*
 * Receives a duration in milliseconds; CountDownView calls it at most once, on its first draw.
 */
package com.renvozo.business.ads.core.view;

public interface CountDownCallback {
    void onTick(long millis);
}
