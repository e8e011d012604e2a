/*
 * The constructor installs a ProfileProvider for this config, puts the keep-alive module in front
 * of the configured services and builds the resolver over a shared 256-entry cache. Lookups run
 * from getAddressByHost through getAllByHost to getAnswerByHost, which picks a profile, lets the
 * keep-alive module adjust it and resolves. startWork and stopWork switch the InjectManager hooks
 * and the keep-alive module together with the working flag.
 */
package com.renvozo.fastdns;

import com.renvozo.fastdns.address.AddressKey;
import com.renvozo.fastdns.address.CachedAddress;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.hook.InjectManager;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.DnsResolver;
import com.renvozo.fastdns.service.NetworkId;
import com.renvozo.fastdns.smartliving.SmartLivingManager;
import com.renvozo.fastdns.thread.TaskExecutor;
import com.renvozo.fastdns.util.ArrayUtils;

/**
 * Fastdns over a {@link DnsResolver}: the configured services run after the keep-alive module,
 * which refreshes hosts in use before their cached addresses expire.
 */
class FastdnsImpl implements Fastdns {

    private final FastdnsConfig config;
    /**
     * Shared by the keep-alive module and the resolver, so both read and fill the same entries and
     * evictAll clears it for both.
     */
    private final AddressLruCache cache = new AddressLruCache(256);
    private final SmartLivingManager smartLiving;
    private final DnsResolver resolver;
    private final InjectManager injectManager = new InjectManager();
    private volatile boolean working;
    private volatile boolean onlyLocalDns;

    FastdnsImpl(FastdnsConfig config) {
        this.config = config;
        // Replacing the static provider makes every later getProfile use this config, including
        // calls from code that only sees ProfileProvider.
        ProfileProvider.instance = new ProfileProvider(config);
        smartLiving = new SmartLivingManager(cache, config, this);
        // One slot larger than the configured services: e.g. [s1, s2] becomes [keep-alive, s1,
        // s2], so the keep-alive module comes first.
        DnsService[] services = new DnsService[config.dnsServices.length + 1];
        services[0] = smartLiving;
        System.arraycopy(config.dnsServices, 0, services, 1, config.dnsServices.length);
        config.dnsServices = services;
        // Built after the array is rewritten, so the resolver receives the chain with the
        // keep-alive module.
        resolver = new DnsResolver(cache, config);
    }

    void clearCache() {
        cache.evictAll();
    }

    @Override
    public void destroy() {
        FastdnsSingleton.destroy();
    }

    @Override
    public void fbBadInetAddress(String hostname) {
        smartLiving.fbBadInetAddress(hostname);
    }

    @Override
    public String[] getAddressByHost(String hostname) {
        Address[] addresses = getAllByHost(hostname);
        String[] ips = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            ips[i] = addresses[i].ip;
        }
        return ips;
    }

    @Override
    public Address[] getAllByHost(String hostname) {
        Answer answer = getAnswerByHost(hostname);
        // A null answer and an answer without addresses both give an empty array, so callers never
        // get null.
        return answer == null || ArrayUtils.isEmpty(answer.addresses) ? new Address[0] : answer.addresses;
    }

    @Override
    public Answer getAnswerByHost(String hostname) {
        return getAnswerByHost(hostname, ProfileProvider.instance.getProfile(hostname));
    }

    @Override
    public Answer getAnswerByHost(String hostname, DnsProfile dnsProfile) {
        DnsProfile profile = smartLiving.adjustDnsProfile(hostname, dnsProfile);
        // When onlyLocalDns is set, every lookup is limited to local services whatever the profile
        // said; when clear, the adjusted profile is used as it is.
        if (onlyLocalDns) {
            profile.onlyLocalService = true;
        }
        return resolver.resolve(hostname, profile);
    }

    @Override
    public Answer getCachedAnswerByHost(String hostname) {
        // Keyed by host and current network id, so an answer cached on another network is not
        // returned; a hit is reported as cacheService with zero time.
        CachedAddress cached = cache.get(new AddressKey(hostname, NetworkId.getNetworkId()));
        if (cached == null || ArrayUtils.isEmpty(cached.addresses)) {
            return null;
        }
        Answer answer = Answer.ofService("cacheService", 0L, cached.addresses);
        answer.dnsServers = cached.source;
        return answer;
    }

    @Override
    public Status getCurrentStatus() {
        return injectManager.getInjectResult();
    }

    @Override
    public boolean injectLibrary(String libraryName) {
        return injectManager.injectLibrary(this, libraryName);
    }

    @Override
    public boolean isFastdnsWorking() {
        return working;
    }

    @Override
    public boolean onWebViewLoaded() {
        // The WebView hook is tried only when the config enables WebView takeover; otherwise this
        // returns false without touching InjectManager.
        return config.webviewEnable && injectManager.injectWebview(this);
    }

    @Override
    public void preInitHosts(String[] hostnames) {
        if (hostnames == null) {
            return;
        }
        // Each host is resolved in its own TaskExecutor task and the answers are discarded; a null
        // array queues nothing.
        for (final String hostname : hostnames) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    getAnswerByHost(hostname);
                }
            });
        }
    }

    @Override
    public void setOnlyLocalDns(boolean onlyLocalDns) {
        this.onlyLocalDns = onlyLocalDns;
    }

    @Override
    public Status startWork() {
        // Hooks go in before the keep-alive module starts and before working turns true, so
        // isFastdnsWorking is true only after both.
        Status status = injectManager.inject(this, config);
        smartLiving.startSmartLiving();
        working = true;
        return status;
    }

    @Override
    public void stopWork() {
        // Undoes startWork in the same order; the cache is kept here and cleared only through
        // FastdnsSingleton.destroy.
        injectManager.stopInject();
        smartLiving.stopSmartLiving();
        working = false;
    }
}
