/*
 * This stub never calls the registered listener, unlike the Baidu client, which reports location
 * fixes to it after start.
 */
package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location SDK (not served by any registry): the location client. It
 * starts and stops but never reports a location, so callers fall back to the system location
 * provider.
 */
public class LocationClient {

    private boolean started;

    public LocationClient(Context context) {
    }

    /** set options */
    public void setLocOption(LocationClientOption option) { }

    /** register listener */
    public void registerLocationListener(BDLocationListener listener) { }

    /** request location */
    public void requestLocation() { }

    /** is started */
    public boolean isStarted() { return started; }

    /** start */
    public void start() { started = true; }

    /** stop */
    public void stop() { started = false; }
}
