package com.renvozo.business.ads.core.callback.marker;

/**
 * 必传的变量
 */
public interface BaseMarker {
}
