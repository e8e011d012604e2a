package com.renvozo.business.ads.meitu.callback.listener;

/**
 * Passed along with a scheme the app handles for an ad landing page.
 */
public interface SchemeEventHolder {
}
