/*
 * Turns network-change broadcasts into decisions about ad preload downloads. On every broadcast
 * after the first, if a network is available and network use is allowed, it refreshes the settings
 * cache's network watch. It then checks the connection type against the preload settings and
 * either fires the preload observer action or pauses downloads. Otherwise it stops downloads. The
 * hasReceived flag makes the first broadcast each receiver instance gets take the stop path, even
 * when a network is up.
 */
package com.renvozo.business.ads.core.data.net.receiver;

import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.data.DownloadHelper2;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;
import com.renvozo.business.ads.core.utils.observer.ActionDispatcher;

/**
 * 监听网络状态变化的广播接收器
 */
public final class NetworkStateReceiver extends BroadcastReceiver {
    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * False until onReceive first runs to its end. It is per instance, so a newly created receiver
     * again treats its first broadcast as a disconnect.
     */
    private boolean hasReceived;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DEBUG) {
            LogUtils.debug("MtbNetworkStateReceiver", "[PreloadTest] onReceive network state change broadcast");
        }
        // 首次收到的广播按断网处理
        if (hasReceived && NetUtils.isNetworkAvailable()) {
            // Returns without pausing or stopping, so running downloads are left as they are.
            // hasReceived is already true on this path, so skipping its assignment changes
            // nothing.
            if (!AdsGlobalConfig.isAllowUseNetwork()) {
                if (DEBUG) {
                    LogUtils.debug("MtbNetworkStateReceiver", "[PreloadTest] onReceive network state change broadcast isAllowUseNetwork is false");
                }
                return;
            }
            if (DEBUG) {
                LogUtils.debug("MtbNetworkStateReceiver", "[PreloadTest] Network is enable");
            }
            SettingsManager.getSettingsCache().watchNetwork();
            // The result picks one of three branches. Any value other than "WIFI" or "4G" falls to
            // default and pauses downloads.
            String networkType = NetUtils.getNetworkType(context, "4G");
            switch (networkType) {
                case "WIFI": {
                    if (SettingsManager.isPreloadOnWifi()) {
                        if (DEBUG) {
                            LogUtils.debug("MtbNetworkStateReceiver", "[PreloadTest] onReceive wifi and wifi support preload");
                        }
                        // Observers of this action do the preload work. Nothing is downloaded
                        // directly here.
                        ActionDispatcher.getInstance().fireUpdate("mtb.observer.network_state_wifi_receive_action");
                    } else {
                        if (DEBUG) {
                            LogUtils.debug("MtbNetworkStateReceiver", "[PreloadTest] onReceive wifi and wifi doesn't support preload");
                        }
                        DownloadHelper2.pauseDownloads();
                    }
                }
                break;
                case "4G": {
                    if (SettingsManager.isPreloadOn4G()) {
                        if (DEBUG) {
                            LogUtils.debug("MtbNetworkStateReceiver", "[PreloadTest] onReceive 4G and 4G support preload");
                        }
                        // Fires the same action string as the WIFI branch, so observers cannot
                        // tell which connection type allowed the preload.
                        ActionDispatcher.getInstance().fireUpdate("mtb.observer.network_state_wifi_receive_action");
                    } else {
                        if (DEBUG) {
                            LogUtils.debug("MtbNetworkStateReceiver", "[PreloadTest] onReceive 4G and 4G doesn't support preload");
                        }
                        DownloadHelper2.pauseDownloads();
                    }
                }
                break;
                default: {
                    if (DEBUG) {
                        LogUtils.debug("MtbNetworkStateReceiver", "[PreloadTest] onReceive other");
                    }
                    // Unknown connection types pause rather than stop, which matches the two
                    // branches above when their preload setting is off.
                    DownloadHelper2.pauseDownloads();
                }
                break;
            }
        } else {
            if (DEBUG) {
                LogUtils.debug("MtbNetworkStateReceiver", "[PreloadTest] onReceive disconnected");
            }
            // Reached on the first broadcast or when no network is available. Downloads are
            // stopped, not paused, in both cases.
            DownloadHelper2.stopDownloads();
        }
        // Set on every path except the early return for disallowed network use.
        hasReceived = true;
    }
}
