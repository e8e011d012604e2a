/*
 * Static helpers that read network connection state, app permission and version, telephony
 * identifiers, SIM country, a device info map and the wlan0 hardware address. The helpers that
 * take a Context fail with NullPointerException when it is null. isNetworkConnected,
 * getAppVersionName, getDeviceId and getSimSerialNumber catch lookup failures and return false, an
 * empty string or null. getDeviceInfoMap builds on getAppVersionName, and getWifiMacAddress reads
 * the address by running a shell command.
 */
package com.renvozo.countrylocation.identifier;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

public class NetworkUtil {
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        try {
            // "connectivity" is the connectivity service name; when there is no active network,
            // the result is reported as not connected.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            return activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // 0 is PackageManager.PERMISSION_GRANTED; the check is made against this app's own
        // package.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == 0;
    }

    public static String getAppVersionName(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup gives an empty string rather than null.
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        try {
            // A SecurityException, such as when the phone-state permission is missing, is caught
            // and turned into null.
            return ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getSimSerialNumber(Context appContext) {
        if (appContext == null) {
            throw new NullPointerException("context == null");
        }
        try {
            return ((TelephonyManager) appContext.getSystemService("phone")).getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getSimCountryIso(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        Log.v("dbg", "telephonyManager.getSimState() = " + telephonyManager.getSimState());
        int simState = telephonyManager.getSimState();
        // SIM states 0 and 1 are SIM_STATE_UNKNOWN and SIM_STATE_ABSENT and give null; unlike the
        // other telephony helpers, failures here are not caught.
        return (simState == 0 || 1 == simState) ? null : telephonyManager.getSimCountryIso();
    }

    public static HashMap<String, Object> getDeviceInfoMap(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("version", getAppVersionName(context));
        // Build.VERSION.SDK is the API level as a string.
        map.put("osversion", Build.VERSION.SDK);
        map.put("device", Build.MODEL);
        String str = "";
        Locale locale = Locale.getDefault();
        // CHINA and TAIWAN match only that exact language and country, while Japanese and Korean
        // match either the country locale or the bare language; anything else falls back to its
        // language code, e.g. zh_HK gives "zh" and ko_KR gives "kor".
        if (locale != null) {
            if (Locale.CHINA.equals(locale)) {
                str = "zh";
            } else if (Locale.JAPAN.equals(locale) || Locale.JAPANESE.equals(locale)) {
                str = "jp";
            } else if (Locale.KOREA.equals(locale) || Locale.KOREAN.equals(locale)) {
                str = "kor";
            } else if (Locale.TAIWAN.equals(locale)) {
                str = "tw";
            } else {
                str = locale.getLanguage();
            }
        }
        map.put("lang", str);
        return map;
    }

    // Returns the first line of the wlan0 address file, trimmed, or null if none could be read
    public static String getWifiMacAddress() {
        LineNumberReader reader = null;
        try {
            // Runs cat on the sysfs address file instead of opening the file directly; closing the
            // reader in finally also closes the process output stream it wraps.
            reader = new LineNumberReader(new InputStreamReader(Runtime.getRuntime()
                    .exec("cat /sys/class/net/wlan0/address").getInputStream(), Charset.defaultCharset()));
            String line = reader.readLine();
            return line != null ? line.trim() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
