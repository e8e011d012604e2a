/*
 * Listener notified when something is shown and when it is hidden.
 */
package com.renvozo.business.ads.core.callback;

public interface LifecycleCallback {

    void onShow();

    void onHide();
}
