/*
 * Finds a local IPv4 address by scanning network interfaces. It returns defaultValue when no
 * address qualifies or the enumeration fails.
 */
package com.renvozo.library.optimus.apm.utils;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IpUtils {

    /**
     * The first IPv4 address of a network interface that is up and not loopback.
     */
    public static String getIpAddress(Context context, String defaultValue) {
        try {
            // getNetworkInterfaces can return null when there are no interfaces. Collections.list
            // would then throw, and the catch turns that into defaultValue.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // A four-byte raw address is IPv4. IPv6 addresses have sixteen bytes and are
                    // skipped.
                    if (address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }
}
