/*
 * LRU map from AddressKey to CachedAddress that adds only debug logging when an entry leaves the
 * cache.
 */
package com.renvozo.fastdns.cache;

import android.util.LruCache;

import com.renvozo.fastdns.address.AddressKey;
import com.renvozo.fastdns.address.CachedAddress;
import com.renvozo.fastdns.log.Logger2;

public class AddressLruCache extends LruCache<AddressKey, CachedAddress> {
	public AddressLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected void entryRemoved(boolean evicted, AddressKey key, CachedAddress oldValue, CachedAddress newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		// newValue is null on eviction and on explicit remove, but not when put replaces a value,
		// so replacements are not logged.
		if (newValue == null && oldValue != null) {
			Logger2.debug(" hostname: %s address cache have been removed to free space!", key);
		}
	}
}
