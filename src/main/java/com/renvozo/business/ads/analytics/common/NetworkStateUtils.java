/*
 * Checks whether the network is available by handing the call to DeviceUtils.
 */
package com.renvozo.business.ads.analytics.common;

import android.content.Context;

/**
 * 网络状态判断。
 */
public final class NetworkStateUtils {

    private NetworkStateUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return DeviceUtils.isNetworkAvailable(context);
    }
}
