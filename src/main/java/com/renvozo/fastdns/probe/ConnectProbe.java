/*
 * Reports whether a timed connect to host and port fails; Factory always returns a new
 * ReachabilityProbe.
 */
package com.renvozo.fastdns.probe;

public interface ConnectProbe {

  boolean isUnreachable(String host, int port, int timeoutMs);

  class Factory {
    static public ConnectProbe create() {
      return new ReachabilityProbe();
    }
  }
}
