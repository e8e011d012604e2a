/*
 * Reads connectivity state, the Wi-Fi MAC and IP address, and the network type from Android system
 * services, each behind permission checks done through PermissionUtils. Every lookup swallows any
 * exception and falls back to false or to the caller's defaultValue, so callers get a value
 * instead of an error when a permission, service or network is missing. getNetworkType maps the
 * active network to WIFI, NoNetwork or a mobile generation through toGenerationName.
 */
package com.renvozo.library.analytics.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * Returns true only if context is non-null, both permissions pass and the active network
     * reports it is connected; every other path, including an exception, gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            if (context != null &&
                    PermissionUtils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE") &&
                    PermissionUtils.checkPermission(context, "android.permission.INTERNET")) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    if (info != null) {
                        return info.isConnected();
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the MAC string that WifiInfo reports, or defaultValue when context, permission,
     * manager, info or the value is missing, or when the call throws.
     */
    public static String getMacAddress(Context context, String defaultValue) {
        try {
            if (context != null &&
                    PermissionUtils.checkPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null) {
                    WifiInfo info = wifiManager.getConnectionInfo();
                    if (info != null) {
                        String value = info.getMacAddress();
                        if (value != null) {
                            return value;
                        }

                    }
                }
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static String getIpAddress(Context context, String defaultValue) {
        try {
            if (context != null &&
                    PermissionUtils.checkPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null) {
                    WifiInfo info = wifiManager.getConnectionInfo();
                    if (info != null) {
                        int ipAddress = info.getIpAddress();
                        // An address of zero is treated as no address and falls through to
                        // defaultValue.
                        if (ipAddress != 0) {
                            // The int holds the IPv4 address with its first octet in the lowest
                            // byte, so the bytes are read from low to high; for example,
                            // 0x0100A8C0 gives 192.168.0.1.
                            return ((ipAddress & 0xFF) + "."
                                    + ((ipAddress >> 8) & 0xFF) + "."
                                    + ((ipAddress >> 16) & 0xFF) + "."
                                    + (ipAddress >> 24 & 0xFF));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Unlike the other lookups, a null or disconnected active network gives the fixed text
     * NoNetwork rather than defaultValue. Network types other than Wi-Fi and mobile, or a missing
     * permission or manager, give defaultValue.
     */
    public static String getNetworkType(Context context, String defaultValue) {
        try {
            if (context != null &&
                    PermissionUtils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE") &&
                    PermissionUtils.checkPermission(context, "android.permission.INTERNET")) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    if (info == null || !info.isConnected()) {
                        return "NoNetwork";
                    }
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            return "WIFI";
                        case ConnectivityManager.TYPE_MOBILE:
                            // A mobile network is named by its subtype; for example,
                            // NETWORK_TYPE_LTE gives 4G, and an unlisted subtype gives
                            // defaultValue.
                            return toGenerationName(info.getSubtype(), defaultValue);
                    }
                }
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Groups TelephonyManager subtype constants into 2G, 3G or 4G; any subtype not listed here
     * returns defaultValue.
     */
    private static String toGenerationName(int type, String defaultValue) {
        switch (type) {
            // 2G
            case TelephonyManager.NETWORK_TYPE_CDMA: // cdma
            case TelephonyManager.NETWORK_TYPE_EDGE: // EDGE
            case TelephonyManager.NETWORK_TYPE_GPRS: // GPRS
            case TelephonyManager.NETWORK_TYPE_1xRTT: // 1xrtt
            case TelephonyManager.NETWORK_TYPE_IDEN: // NETWORK_TYPE_IDEN
                return "2G";

            // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // DO 0
            case TelephonyManager.NETWORK_TYPE_HSDPA: // HSDPA
            case TelephonyManager.NETWORK_TYPE_HSPA: // HSPA
            case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPA+
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // DO A
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // DO B
            case TelephonyManager.NETWORK_TYPE_UMTS: // umts
            case TelephonyManager.NETWORK_TYPE_EHRPD: // ehrpd
            case TelephonyManager.NETWORK_TYPE_HSUPA: // HSUPA
                return "3G";

            // 4G
            case TelephonyManager.NETWORK_TYPE_LTE: // LTE
                return "4G";

            default:
                break;
        }
        return defaultValue;
    }
}
