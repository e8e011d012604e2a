package com.igexin.base.core.net;

import java.net.InetAddress;

/**
 * Stands in for the Getui SDK's resolver: element 0 is the host, element 1 its first address.
 */
public class DnsResolver {
    public static String[] resolve(String host) throws Exception {
        return new String[]{host, InetAddress.getByName(host).getHostAddress()};
    }
}
