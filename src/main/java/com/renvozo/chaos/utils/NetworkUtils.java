/*
 * Classifies the active connection into an int code and treats codes 1 and -5 as usable. The
 * manager and network info are kept in static fields that each call overwrites.
 */
package com.renvozo.chaos.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 判断当前网络是否可用
 */
public class NetworkUtils {
    private static NetworkInfo activeNetwork;
    private static ConnectivityManager connectivityManager;
    private static String cachedKey = null;

    public static boolean isNetworkAvailable(Context context) {
        int type = getNetworkType(context);
        return type == 1 || type == -5;
    }

    /**
     * Codes: -3 no active network, -1 not connected, -5 when the extra info contains "wap" after
     * its first character, 1 for any other connection, -4 on any exception. Example: "cmwap" gives
     * -5, while "wap" alone gives 1.
     */
    public static int getNetworkType(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = connectivityManager.getActiveNetworkInfo();

            if (activeNetwork == null) {
                return -3;
            }
            if (!activeNetwork.isConnected()) {
                return -1;
            }
            if (TextUtils.isEmpty(activeNetwork.getExtraInfo())) {
                return 1;
            } else if (activeNetwork.getExtraInfo().toLowerCase()
                    .indexOf("wap") > 0) {
                return -5;
            } else {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -4;
        }
    }
}
