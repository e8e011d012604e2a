/*
 * Plain mutable settings read by FastdnsImpl, ProfileProvider and the resolver; the defaults take
 * over Java lookups only, ask no services and use empty host lists.
 */
package com.renvozo.fastdns;

import java.util.ArrayList;
import java.util.List;

/**
 * What fastdns takes over and which services it asks. Host name lists are regular expressions.
 */
public class FastdnsConfig {
    public boolean javaEnable = true;
    public boolean nativeEnable = false;
    public boolean webviewEnable = false;
    public boolean enableLoadLibraryListener = false;
    public List<String> extraLibraries = new ArrayList<>();
    public String hostnameWhiteListed = "";
    public String hostnameBlackListed = "";
    /**
     * FastdnsImpl replaces this array with a longer one holding its keep-alive module at index 0,
     * and the config keeps that change.
     */
    public Fastdns.DnsService[] dnsServices = new Fastdns.DnsService[0];
    public int localDnsMaxThreadPoolSize = 4;
    public int localDnsQueryTimeoutMillis = 500;
    public long maxLocalDnsTimeoutMillis = 3000;
    public boolean localDnsTimeoutEnable = false;
    public boolean withDnsServers = false;
    public boolean onlyLocalService = false;
    public boolean warnLongTimeDns = false;
}
