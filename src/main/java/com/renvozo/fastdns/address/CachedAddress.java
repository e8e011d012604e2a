/*
 * Holds one resolution result for a hostname on a network. Its expiry and access timestamps are
 * wall-clock milliseconds that the refresher compares against System.currentTimeMillis().
 */
package com.renvozo.fastdns.address;

import com.renvozo.fastdns.Fastdns;

/**
 * 缓存的域名解析结果，包含解析到的IP地址与过期时间
 */
public class CachedAddress {
	public final long createTime;
	public final String hostname;
	public final int netId;
	public final long expireTime;
	public final String source;
	public final Fastdns.Address[] addresses;
	/**
	 * Stays 0 until touch() runs. PoolRefresher counts an entry as recently used only if now minus
	 * this is under its window, so an untouched entry is never refreshed.
	 */
	public long lastAccessTime;
	public volatile boolean refreshing;

	public CachedAddress(String hostname, int netId, long expireTime,
						 Fastdns.Address[] addresses, String source, long createTime) {
		lastAccessTime = 0L;
		refreshing = false;
		this.hostname = hostname;
		this.netId = netId;
		this.expireTime = expireTime;
		this.addresses = addresses;
		this.createTime = createTime;
		this.source = source;
	}

	public CachedAddress() {
		this("", 0, 0L, new Fastdns.Address[0], "", 0L);
	}

	public void touch() {
		lastAccessTime = System.currentTimeMillis();
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}
}
