/*
 * A chain lookup service that also runs keep-alive work. lookup() calls chain.lookup first; then,
 * while started, it notifies each refresh task on the business pool so PoolRefresher can begin
 * periodic refreshing. startSmartLiving and stopSmartLiving set one flag, push it to each refresh
 * task, then start or stop network monitoring. Profile adjustment and bad-address reports go to a
 * probe controller that is created disabled.
 */
package com.renvozo.fastdns.smartliving;

import com.renvozo.fastdns.AppContextHolder;
import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.network.NetworkMonitor;
import com.renvozo.fastdns.service.BaseService;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.ServiceChain;
import com.renvozo.fastdns.probe.DnsProbeController;
import com.renvozo.fastdns.thread.TaskExecutor;
import com.renvozo.fastdns.util.ArrayUtils;

import java.util.LinkedList;

/**
 * 保活机制模块管理类
 */
public final class SmartLivingManager extends BaseService implements SmartLivingCallback {
	private final NetworkMonitor networkMonitor;
	private final DnsProbeController profileAdjuster;
	private volatile boolean stopped = true;
	private final TaskExecutor taskExecutor;
	private final LinkedList<RefreshTask> refreshTasks = new LinkedList<>();

	public SmartLivingManager(AddressLruCache cache,
							  FastdnsConfig config, Fastdns fastdns) {
		networkMonitor = new NetworkMonitor(AppContextHolder.getContext());
		profileAdjuster = new DnsProbeController(cache, 2000);
		profileAdjuster.setEnabled(false);
		taskExecutor = TaskExecutor.getInstance();
		// Refreshes every 30 s and keeps going while some entry was accessed within the last 180
		// s.
		refreshTasks.add(new PoolRefresher(
				cache,
				fastdns,
				30000L,
				180000L
		));
	}

	private void propagateState() {
		for (RefreshTask task : refreshTasks) {
			task.setStopped(stopped);
		}
	}

	@Override
	public void startSmartLiving() {
		stopped = false;
		propagateState();
		networkMonitor.start();
	}

	@Override
	public void stopSmartLiving() {
		stopped = true;
		propagateState();
		networkMonitor.stop();
	}

	@Override
	public DnsProfile adjustDnsProfile(String hostname, DnsProfile dnsProfile) {
		return profileAdjuster.applyProfile(hostname, dnsProfile);
	}

	@Override
	public void fbBadInetAddress(String hostname) {
		profileAdjuster.schedule(hostname);
	}

	@Override
	public Fastdns.Answer lookup(final String hostname,
						 int netId, int flags,
						 ServiceChain chain,
						 final DnsProfile profile) {
		final Fastdns.Answer answer = chain.lookup(hostname, netId, flags, profile);
		if (stopped) {
			return answer;
		}
		// Null or empty answers skip notification, so only lookups that returned addresses start
		// background refreshing.
		if (answer == null || ArrayUtils.isEmpty(answer.addresses)) {
			return answer;
		}
		// Runs on the business pool so the lookup returns without waiting on refresh bookkeeping.
		taskExecutor.submit(new Runnable() {
			@Override
			public void run() {
				for (RefreshTask task : refreshTasks) {
					task.onHostFailure(hostname);
				}
			}
		});
		return answer;
	}
}
