package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served by any registry): the location listener
 * (obfuscated name), called with a result.
 */
public interface b {
    void a(BDLocation location);
}
