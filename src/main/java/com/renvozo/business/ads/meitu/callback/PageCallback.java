/*
 * Declares one callback method, onPageEvent, which takes no arguments and returns nothing.
 */
package com.renvozo.business.ads.meitu.callback;

public interface PageCallback {
    void onPageEvent();
}
