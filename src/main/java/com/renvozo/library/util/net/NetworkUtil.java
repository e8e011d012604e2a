/*
 * Reads the active network from ConnectivityManager and reduces it to a boolean, a type name or
 * one of two state codes. Every query gives false, "" or STATE_NO_NETWORK when the context is null
 * or nothing is connected. showNetworkError turns a state code into a toast through ToastUtil.
 */
package com.renvozo.library.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.resources.R;

/**
 * 网络连接状态：是否可用、是否 Wi-Fi、网络类型，以及无网络时的提示。
 */
public class NetworkUtil {

    /** 网络可用 */
    public static final int STATE_OK = 1;
    /** 没有网络连接 */
    public static final int STATE_NO_NETWORK = -2;

    /**
     * Fetches the service from the application context, and returns null for a null context or a
     * missing service, so callers need only one null check.
     */
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    /**
     * @return "wifi"、"mobile" 等网络类型名（小写），没有连接时返回 ""
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Wi-Fi gives "wifi"; other types lower-case the system's type name, e.g. "MOBILE" gives
        // "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getTypeName().toLowerCase();
    }

    /**
     * @return {@link #STATE_OK} 或 {@link #STATE_NO_NETWORK}
     */
    public static int getNetworkState(Context context) {
        return isNetworkAvailable(context) ? STATE_OK : STATE_NO_NETWORK;
    }

    /**
     * Stores nothing; it only shows the error toast for a state other than STATE_OK.
     */
    public static void setNetworkState(Context context, int state) {
        showNetworkError(context, state);
    }

    /**
     * 状态不是 {@link #STATE_OK} 时提示网络不可用。
     */
    public static void showNetworkError(Context context, int state) {
        // Any value other than STATE_OK shows the toast, not only STATE_NO_NETWORK; context must
        // be non-null since getString is called on it.
        if (state != STATE_OK) {
            ToastUtil.show(context, context.getString(R.string.base_network_unavailable));
        }
    }
}
