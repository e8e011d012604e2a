/*
 * Builds a fixed service chain once at construction and sends every resolve call through it. The
 * order is an optional hostname filter, then the cache service, then a cache-locking lookup, then
 * the configured DnsServices in their given order. Services that do not extend BaseService are
 * wrapped in an adapter. resolve reads the shared NetworkId, starts the chain at index 0, stamps
 * the total time on the answer and logs it. The constructor also schedules a background refresh of
 * the network id and the DNS server pool.
 */
package com.renvozo.fastdns.service;

import android.text.TextUtils;

import com.renvozo.fastdns.AppContextHolder;
import com.renvozo.fastdns.Fastdns.Address;
import com.renvozo.fastdns.Fastdns.Answer;
import com.renvozo.fastdns.Fastdns.DnsService;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.thread.TaskExecutor;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.service.dns.DnsServerPool;
import com.renvozo.fastdns.service.internal.CacheLockingLookup;
import com.renvozo.fastdns.service.internal.CacheService;
import com.renvozo.fastdns.service.internal.HostnameFilterService;
import com.renvozo.fastdns.util.StopWatch;

import java.util.LinkedList;
import java.util.List;

public class DnsResolver {

    /**
     * Threshold in milliseconds for the slow-lookup warning: when warnLongTime is set, a resolve
     * taking 300 ms or more is logged as a warning.
     */
    private final long TTL_TOO_LONG_MILLIS = 300;
    private final boolean warnLongTime;

    private final AddressLruCache cache;
    private final ServiceChain chain;

    public DnsResolver(AddressLruCache cache, FastdnsConfig config) {
        this.cache = cache;
        warnLongTime = config.warnLongTimeDns;

        List<BaseService> dnsServices = new LinkedList<>();

        // The filter is added only when a white or black list is configured, and it goes first so
        // it sees every hostname before the cache and the resolvers.
        if (!TextUtils.isEmpty(config.hostnameWhiteListed) ||
                !TextUtils.isEmpty(config.hostnameBlackListed)) {
            dnsServices.add(new HostnameFilterService(config.hostnameWhiteListed,
                    config.hostnameBlackListed));
        }

        // Both cache services come before the configured resolvers in chain order.
        dnsServices.add(new CacheService(this.cache, 50));

        dnsServices.add(new CacheLockingLookup(this.cache));

        for (DnsService dnsService : config.dnsServices) {
            if (dnsService instanceof BaseService) {
                dnsServices.add((BaseService) dnsService);
            } else {
                dnsServices.add(new BaseService.DnsServiceAdapter(dnsService));
            }
        }

        chain = new ServiceChain(dnsServices, config);

        // Runs on the executor so the constructor does not block; until it finishes, getNetworkId
        // can still return the previous value, which is 0 on first use.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkId.refreshNetworkId();
                DnsServerPool.reloadServers(AppContextHolder.getContext());
            }
        });
    }

    private Answer createDebugResult() {
        return new Answer("", "FastdnsService", 0,
                new Address[]{new Address("1.2.3.4", "FastdnsService", 0, "fastdns.fastdns.fastdns", "")});
    }

    public Answer resolve(String hostname, DnsProfile dnsProfile) {
        Answer answer;
        // The fixed debug hostname gets a canned answer, skipping the chain, the timing and the
        // logging.
        if ("fastdns.fastdns.fastdns".equals(hostname)) {
            answer = createDebugResult();
        } else {
            StopWatch stopWatch = StopWatch.start();
            int netId = NetworkId.getNetworkId();
            // Index 0 starts at the head of the chain; each service moves the lookup forward
            // itself.
            answer = chain.lookup(hostname, netId, 0, dnsProfile);
            if (answer != null) {
                // Set only on a non-null answer; the warning check below repeats the null test for
                // the same reason.
                answer.totalConsumeTimeMillis = stopWatch.stop();
            }
            Logger2.debug("hostname: %s, netId: %x, fastdns: %s", hostname, netId, String.valueOf(answer));
            if (warnLongTime && answer != null && answer.totalConsumeTimeMillis >= TTL_TOO_LONG_MILLIS) {
                Logger2.warn("Take too long time: hostname: %s, netId: %x, fastdns: %s",
                        hostname, netId, String.valueOf(answer));
            }
        }
        return answer;
    }

}
