/*
 * Reads the carrier name and the Wi-Fi MAC address from system services.
 */
package com.renvozo.library.optimus.apm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkInfoUtils {

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null here means the telephony service is missing; otherwise the operator name comes back
        // as the system reports it.
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context, String defaultValue) {
        try {
            // WifiManager is taken from the application context, which avoids holding on to an
            // activity context. Any failure, including a null connection info, falls back to
            // defaultValue.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = manager.getConnectionInfo().getMacAddress();
            if (mac != null) {
                return mac;
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }
}
