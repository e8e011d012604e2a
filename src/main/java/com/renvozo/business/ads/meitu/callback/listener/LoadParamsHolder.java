/*
 * Empty interface with no methods, passed as the holder argument of loadAd and preloadAd.
 */
package com.renvozo.business.ads.meitu.callback.listener;

public interface LoadParamsHolder {
}
