/*
 * Holds the per-request lookup options that ServiceChain and the services read, with defaults set
 * in the field initializers. The config constructor fills only a subset and leaves ignoreCache,
 * onlyCache, localDnsPollTimeMillis, skipServices and skipLocalIfAllowed at their defaults. The
 * copy constructor takes every field.
 */
package com.renvozo.fastdns.service;

import com.renvozo.fastdns.FastdnsConfig;

import java.util.HashSet;

public class DnsProfile {

    // 忽略缓存的缓存
    public boolean ignoreCache = false;
    // 返回所有的Dns服务器地址
    public boolean withDnsServers = false;
    // 仅使用本地的服务
    public boolean onlyLocalService = false;
    // 仅使用缓存
    public boolean onlyCache = false;
    // 本地服务是否会出现超时的情况
    public boolean localTimeoutEnable = false;
    // 本地服务查询超时时间
    public int localDnsQueryTimeoutMillis = 500;
    // 轮询DNS服务的回包时间
    public long localDnsPollTimeMillis = 150;
    // 最多等待时间
    public long maxDnsTimeoutMillis = 3000;
    // 跳过部分服务
    public HashSet<String> skipServices = new HashSet<>();
    // 是否允许跳过本地服务
    public boolean skipLocalIfAllowed = false;

    public DnsProfile() {
    }

    public DnsProfile(FastdnsConfig config) {
        withDnsServers = config.withDnsServers;
        onlyLocalService = config.onlyLocalService;
        localTimeoutEnable = config.localDnsTimeoutEnable;
        localDnsQueryTimeoutMillis = config.localDnsQueryTimeoutMillis;
        // maxDnsTimeoutMillis is filled from the config's local maximum timeout, not a separate
        // overall setting.
        maxDnsTimeoutMillis = config.maxLocalDnsTimeoutMillis;
    }

    public DnsProfile(DnsProfile copy) {
        this.withDnsServers = copy.withDnsServers;
        this.onlyLocalService = copy.onlyLocalService;
        this.ignoreCache = copy.ignoreCache;
        this.onlyCache = copy.onlyCache;
        this.skipLocalIfAllowed = copy.skipLocalIfAllowed;
        // The set is shared rather than cloned, so adding a name to the copy's skipServices also
        // changes the original's set.
        this.skipServices = copy.skipServices;
        this.localTimeoutEnable = copy.localTimeoutEnable;
        this.localDnsQueryTimeoutMillis = copy.localDnsQueryTimeoutMillis;
        this.localDnsPollTimeMillis = copy.localDnsPollTimeMillis;
        this.maxDnsTimeoutMillis = copy.maxDnsTimeoutMillis;
    }

}
