package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served by any registry): the location listener,
 * called with a result.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
