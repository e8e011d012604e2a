/*
 * Configuration for DNS resolution: the server, a test-mode flag, the DNS services to query, the
 * hijack, white and black host sets, and the enable switches.
 */
package com.renvozo.dns;

import com.renvozo.fastdns.Fastdns;

import java.util.Set;

public interface DnsStrategy {
    void setServer(String server);

    void setTestMode(boolean testMode);

    boolean isTestMode();

    Fastdns.DnsService[] getDnsServices();

    Set<String> getHijackHosts();

    Set<String> getWhiteHosts();

    Set<String> getBlackHosts();

    boolean isHijackEnabled();

    boolean isFastdnsEnabled();

}
