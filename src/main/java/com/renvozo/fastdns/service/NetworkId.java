/*
 * Keeps one process-wide network id, computed as the hash of the device's local IP address, so a
 * changed address usually gives a different id. The volatile field makes a refresh on one thread
 * visible to readers on others. The id is 0 before the first refresh and whenever no address is
 * found.
 */
package com.renvozo.fastdns.service;

import android.text.TextUtils;

import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.util.LocalAddresses;

public class NetworkId {

    private static volatile int networkId = 0;

    public static int getNetworkId() {
        return NetworkId.networkId;
    }

    public static int refreshNetworkId() {
        Logger2.debug("Refresh network id...");
        networkId = computeNetworkId();
        return getNetworkId();
    }

    private static int computeNetworkId() {
        String localAddr = LocalAddresses.getLocalIpAddress();
        if (TextUtils.isEmpty(localAddr)) {
            return 0;
        }
        return localAddr.hashCode();
    }

}
