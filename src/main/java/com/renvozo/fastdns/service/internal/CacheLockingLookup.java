package com.renvozo.fastdns.service.internal;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.address.AddressKey;
import com.renvozo.fastdns.address.CachedAddress;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.ServiceChain;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serialises lookups per hostname so that one cache miss at a time goes down the chain, then
 * serves the cached addresses when they can be used.
 */
public class CacheLockingLookup extends CacheService {

    private ConcurrentHashMap<String, ReentrantLock> locks;

    public CacheLockingLookup(AddressLruCache cache) {
        super(cache, 0);
        this.locks = new ConcurrentHashMap<>();
    }

    private void acquireLock(String hostname) {
        while (true) {
            ReentrantLock lock = locks.computeIfAbsent(hostname, h -> new ReentrantLock());
            // Blocks until the lock is taken; a lock that was dropped from the map meanwhile is
            // given up and the current one is taken instead.
            lock.lock();
            if (locks.get(hostname) == lock) {
                return;
            }
            lock.unlock();
        }
    }

    private void releaseLock(String hostname) {
        ReentrantLock lock = locks.get(hostname);
        // Only the holding thread unlocks, and the map entry is dropped first, so the next lookup
        // for the host starts with a new lock.
        if (lock != null && lock.isHeldByCurrentThread()) {
            locks.remove(hostname);
            lock.unlock();
        }
    }

    @Override
    public Fastdns.Answer lookup(String hostname, int netId, int flags, ServiceChain chain, DnsProfile profile) {
        acquireLock(hostname);
        try {
            CachedAddress addresses;
            AddressKey key = new AddressKey(hostname, netId);
            if (profile.ignoreCache) {
                addresses = null;
            } else {
                addresses = cache.get(key);
            }
            // A miss (or ignoreCache) goes to the next service, and so does any entry isFresh
            // rejects. Only fresh entries are answered from the cache here.
            if (isMissing(addresses) || !isFresh(addresses)) {
                return chain.lookup(key.hostname, key.netId, flags, profile);
            }
            return Fastdns.Answer.ofService(serviceName2(), 0L, addresses.addresses);
        } finally {
            // Released in finally so a throwing chain lookup cannot leave the hostname locked.
            releaseLock(hostname);
        }
    }
}
