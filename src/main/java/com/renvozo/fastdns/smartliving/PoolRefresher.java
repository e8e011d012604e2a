/*
 * Keeps recently used cache entries fresh. While idle, the first onHostFailure posts a task on the
 * delay thread. That task re-resolves hosts accessed within the window and expiring within five
 * seconds, then reposts itself each interval. The chain ends when no entry was accessed within the
 * window or when stopped; refreshScheduled is true only while idle, which prevents a second chain.
 */
package com.renvozo.fastdns.smartliving;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.ProfileProvider;
import com.renvozo.fastdns.address.CachedAddress;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.thread.TaskExecutor;

import java.util.Map;

/**
 * 业务请求时触发域名池刷新，定时刷新近期被访问过且即将过期的域名
 */
public class PoolRefresher extends RefreshTask {
	private AddressLruCache cache;
	private Fastdns fastdns;
	private long intervalMillis;
	private long windowMillis;
	private volatile boolean refreshScheduled = true;

	public PoolRefresher(AddressLruCache cache,
						 Fastdns fastdns, long intervalMillis, long windowMillis) {
		this.cache = cache;
		this.fastdns = fastdns;
		this.intervalMillis = intervalMillis;
		this.windowMillis = windowMillis;
	}

	private void scheduleRefresh() {
		if (!refreshScheduled || stopped) {
			return;
		}
		refreshScheduled = false;
		TaskExecutor.executeDelayed(createRefreshTask(), intervalMillis);
	}

	private Runnable createRefreshTask() {
		return new Runnable() {
			@Override
			public void run() {
				Logger2.debug("Start refresh dns pool... hostname length[%d]", cache.size());
				long lastAccessTime = 0L;
				// Iterates a snapshot copy, so lookups that replace entries meanwhile do not
				// disturb the loop.
				for (Map.Entry entry : cache.snapshot().entrySet()) {
					CachedAddress cachedAddress = (CachedAddress) entry.getValue();
					if (cachedAddress.getLastAccessTime() > lastAccessTime) {
						lastAccessTime = cachedAddress.getLastAccessTime();
					}
					boolean needRefresh = System.currentTimeMillis()
							- cachedAddress.getLastAccessTime() < windowMillis;
					// For example, with window 180000 and now 1000000, an entry last accessed at
					// 900000 (100000 ago) that expires at 1004000 (4000 left) qualifies. Entries
					// that have already expired qualify too.
					needRefresh = needRefresh && cachedAddress.expireTime - System.currentTimeMillis() <= 5000;
					if (needRefresh) {
						final DnsProfile dnsProfile = ProfileProvider.instance.getProfile(cachedAddress.hostname);
						// The profile ignores the cache and skips SmartLivingManager, the service
						// whose lookup calls onHostFailure.
						dnsProfile.ignoreCache = true;
						dnsProfile.skipServices.add(SmartLivingManager.class.getName());
						fastdns.getAnswerByHost(cachedAddress.hostname, dnsProfile);
					}
				}
				// An empty cache leaves lastAccessTime at 0, so the chain ends. Resetting
				// refreshScheduled lets the next onHostFailure start a new chain.
				final boolean skipRefresh = System.currentTimeMillis() - lastAccessTime >= windowMillis;
				if (!stopped && !skipRefresh) {
					TaskExecutor.executeDelayed(this, intervalMillis);
				} else {
					refreshScheduled = true;
					Logger2.debug("DnsPool refresh task is stop now!");
				}
			}
		};
	}

	@Override
	public void onHostFailure(String hostname) {
		scheduleRefresh();
	}
}
