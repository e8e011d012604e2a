/*
 * Callback that receives one location result, or null when none is available.
 */
package com.renvozo.library.util.location;

public interface LocateObserver {
    void onLocate(GeoPoint geoPoint);
}
