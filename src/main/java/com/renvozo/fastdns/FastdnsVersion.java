/*
 * Reports the library version as a fixed string.
 */
package com.renvozo.fastdns;

public class FastdnsVersion {

    public static String getVersion() {
        return "1.0";
    }
}
