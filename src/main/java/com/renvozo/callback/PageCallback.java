/*
 * One no-argument callback; onFinished carries no page data or result.
 */
package com.renvozo.callback;

/**
 * A page fragment that wants to know when its page has settled after being selected.
 */
public interface PageCallback {
    void onFinished();
}
