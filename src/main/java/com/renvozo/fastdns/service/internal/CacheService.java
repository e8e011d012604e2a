/*
 * Serves lookups from an LRU cache keyed by hostname and network id. On a miss it defers to the
 * rest of the service chain and caches any non-empty answer. An expired entry is still returned at
 * once, while one background task refreshes it through the same chain. The profile can skip
 * reading the cache or forbid going past it.
 */
package com.renvozo.fastdns.service.internal;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.Fastdns.Answer;
import com.renvozo.fastdns.address.AddressKey;
import com.renvozo.fastdns.address.CachedAddress;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.service.BaseService;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.ServiceChain;
import com.renvozo.fastdns.thread.TaskExecutor;
import com.renvozo.fastdns.util.ArrayUtils;

/**
 * cacheService，缓存服务
 */
public class CacheService extends BaseService {

    protected final AddressLruCache cache;
    protected final int minTtlSeconds;
    protected TaskExecutor executor;

    public CacheService(AddressLruCache cache, int minTtlSeconds) {
        this.cache = cache;
        this.minTtlSeconds = minTtlSeconds;
        this.executor = TaskExecutor.getInstance();
    }

    /**
     * Only answers with addresses are cached, so failures are never stored, and the answer is
     * returned either way. The first address's TTL is raised to at least minTtlSeconds; e.g. TTL
     * 10 with a minimum of 60 gives an expiry of now + 60000 ms.
     */
    protected Fastdns.Answer fetchAndCache(final AddressKey key, int serviceIndex, ServiceChain chain, final DnsProfile profile) {
        Fastdns.Answer answer = chain.lookup(key.hostname, key.netId, serviceIndex, profile);
        if (answer.addresses != null && answer.addresses.length > 0) {
            int ttl = answer.addresses[0].ttl > minTtlSeconds ? answer.addresses[0].ttl : minTtlSeconds; // make sure ttl is valid.
            CachedAddress cachedAddress = new CachedAddress(key.hostname, ttl, System.currentTimeMillis() + ttl * 1000,
                    answer.addresses, answer.dnsServers, answer.consumeTimeMillis);
            cachedAddress.touch();
            cache.put(key, cachedAddress);
        }
        return answer;
    }

    protected String serviceName2() {
        return "cacheService";
    }

    protected boolean isMissing(CachedAddress answer) {
        return answer == null || ArrayUtils.isEmpty(answer.addresses);
    }

    protected boolean isFresh(CachedAddress cacheAnswer) {
        return cacheAnswer.expireTime >= System.currentTimeMillis();
    }

    @Override
    public Answer lookup(String hostname, int netId, final int serviceIndex, final ServiceChain chain, final DnsProfile profile) {
        final AddressKey key = new AddressKey(hostname, netId);
        CachedAddress cacheAnswer = null;
        if (!profile.ignoreCache) {
            cacheAnswer = cache.get(key);
        }
        // A miss with onlyCache set yields null, not an error answer.
        if (isMissing(cacheAnswer)) {
            return profile.onlyCache ? null : fetchAndCache(key, serviceIndex, chain, profile);
        } else {
            long nowTimeMillis = System.currentTimeMillis();
            // an expired entry is refreshed once in the background
            if (cacheAnswer.expireTime < nowTimeMillis && !cacheAnswer.refreshing) {
                // The flag is set before submitting so that concurrent lookups of the same stale
                // entry queue no more refreshes; the answer built below still carries the stale
                // addresses.
                cacheAnswer.refreshing = true;
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        fetchAndCache(key, serviceIndex, chain, profile);
                    }
                });
            }
            cacheAnswer.lastAccessTime = nowTimeMillis;
            Answer answer = Answer.ofService(serviceName2(), 0L, cacheAnswer.addresses); // this is cached!
            answer.dnsServers = cacheAnswer.source;
            // origin consume first time the address cached
            answer.originConsumeTimeMillis = cacheAnswer.createTime;
            return answer;
        }
    }
}
