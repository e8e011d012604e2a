/*
 * Empty interface with no methods, so any class can implement it.
 */
package com.renvozo.business.ads.meitu.callback.listener;

public interface ResultHandler {
}
