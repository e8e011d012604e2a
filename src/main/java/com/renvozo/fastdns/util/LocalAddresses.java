/*
 * Returns the first non-loopback IPv4 address found while walking interfaces and their addresses
 * in enumeration order. Returns the string "0" when there is no such address or when the walk
 * throws.
 */
package com.renvozo.fastdns.util;

import com.renvozo.fastdns.log.Logger2;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * some tools for addresses
 */
public class LocalAddresses {

  public static String getLocalIpAddress() {
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface
          .getNetworkInterfaces(); en.hasMoreElements(); ) {
        NetworkInterface intf = en.nextElement();
        if (intf == null) {
          continue;
        }
        for (Enumeration<InetAddress> enumIpAddr = intf
            .getInetAddresses(); enumIpAddr != null && enumIpAddr.hasMoreElements(); ) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          if (inetAddress != null && !inetAddress.isLoopbackAddress()) {
            if (inetAddress instanceof Inet4Address) {
              return inetAddress.getHostAddress().toString();
            }
          }
        }
      }
    } catch (Exception e) {
      // A null interface enumeration, which NetworkInterface gives when it finds no interfaces,
      // fails at hasMoreElements and ends here, giving "0".
      Logger2.error(e);
    }
    return "0";
  }
}
