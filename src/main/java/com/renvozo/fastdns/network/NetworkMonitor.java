/*
 * Watches connectivity and, whenever a network becomes usable while monitoring is on, hands
 * NetworkId.refreshNetworkId() to the TaskExecutor business pool. On API 24 and above it registers
 * a NetworkCallback through requestNetwork; below that it registers a CONNECTIVITY_ACTION
 * broadcast receiver. The stopped flag, the receiver and the callback are static, so all instances
 * share one on/off state and one listener. start() and stop() register or unregister only when
 * that state actually changes.
 */
package com.renvozo.fastdns.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.service.NetworkId;
import com.renvozo.fastdns.thread.TaskExecutor;

/**
 * 网络变更监控，网络可用时触发 NetworkId 刷新
 */
public class NetworkMonitor {
	/**
	 * Both listeners check this flag too, so events delivered while stopped do nothing.
	 */
	private static volatile boolean stopped = true;
	private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final boolean action = ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction());
			if (stopped || context == null || !action) {
				return;
			}
			Logger2.debug("On connectivity action ...");
			final ConnectivityManager connectivityManager = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) {
				return;
			}
			final NetworkInfo netInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wi-Fi is checked first. A connected or connecting Wi-Fi triggers one refresh and
			// returns, so mobile is consulted only when Wi-Fi is down.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						NetworkId.refreshNetworkId();
					}
				});
				return;
			}
			final NetworkInfo mobInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// With neither Wi-Fi nor mobile up, the broadcast only logs and no refresh runs.
			if (mobInfo == null || !mobInfo.isConnectedOrConnecting()) {
				Logger2.debug("Network disconnected!");
				return;
			}
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					NetworkId.refreshNetworkId();
				}
			});
		}
	};
	private final Context context;
	private static ConnectivityManager.NetworkCallback networkCallback = null;

	public NetworkMonitor(Context context) {
		this.context = context;
	}

	private void registerNetworkListener(Context context) {
		if (context != null) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					final ConnectivityManager connectivityManager =
							(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (connectivityManager != null) {
						// Created once and kept in the static field, so a later start() reuses the
						// same callback object that stop() passes to unregisterNetworkCallback.
						if (networkCallback == null) {
							networkCallback = new ConnectivityManager.NetworkCallback() {
								@Override
								public void onAvailable(Network network) {
									super.onAvailable(network);
									Logger2.debug("On network available...");
									if (stopped) {
										return;
									}
									TaskExecutor.execute(new Runnable() {
										@Override
										public void run() {
											NetworkId.refreshNetworkId();
										}
									});
								}
							};
						}
						NetworkRequest request = new NetworkRequest.Builder().build();
						connectivityManager.requestNetwork(request, networkCallback);
					}
				} else {
					final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
					context.registerReceiver(connectivityReceiver, intentFilter);
				}
			} catch (Throwable throwable) {
				Logger2.error(throwable);
			}
		} else {
			Logger2.warn("Context is null!!! WTF...");
		}
	}

	private void unregisterNetworkListener(Context context) {
		if (context == null) {
			return;
		}
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				final ConnectivityManager connectivityManager = (ConnectivityManager)
						context.getSystemService(Context.CONNECTIVITY_SERVICE);
				connectivityManager.unregisterNetworkCallback(networkCallback);
			} else {
				context.unregisterReceiver(connectivityReceiver);
			}
		} catch (Throwable throwable) {
			Logger2.error(throwable);
		}
	}

	/**
	 * 开启网络监听
	 */
	public void start() {
		// The flag is set before registering so a callback delivered right after registration is
		// not discarded. A second start() without a stop() does nothing.
		if (stopped) {
			stopped = false;
			registerNetworkListener(context);
		}
	}

	/**
	 * 停止网络监听
	 */
	public void stop() {
		if (!stopped) {
			stopped = true;
			unregisterNetworkListener(context);
		}
	}
}
