/*
 * Static helpers that read device, SIM, display, time zone, Wi-Fi and network facts from Android
 * system services for analytics. Several results are kept in static fields after the first
 * successful read: screen size, device id, SIM serial, operator name, time zone text and a
 * positive root check. Later changes on the device are therefore not seen within the process. Most
 * lookups first ask hasPermission and return the caller's default value when the permission is
 * missing, a service is null or an exception is thrown. now() is also the clock StatThreadPool
 * uses to track delay windows.
 */
package com.renvozo.business.ads.analytics.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.renvozo.business.ads.analytics.AnalyticsDispatcher;

import java.io.File;
import java.util.TimeZone;

/**
 * 设备与网络信息工具类
 */
public class DeviceUtils {

    /**
     * Only a true result sticks, because isRooted checks the files again on every call while this
     * is still false.
     */
    private static boolean rooted = false;
    public static boolean useFixedTime = false; // 设置后 now() 固定返回 1

    /**
     * Fallback for getAppVersion; each successful read of versionName overwrites it, so a failed
     * lookup returns the last good value.
     */
    private static String appVersion = "1.0.0";
    /**
     * Lazily filled caches; once a getter stores a non-null value it returns it without asking the
     * system service again.
     */
    private static String deviceId;
    private static String simSerial;
    private static String networkOperator;
    private static String screenResolution;
    private static String timeZoneOffset;

    /**
     * Every timestamp used for StatThreadPool's delay window comes from here, so with useFixedTime
     * set the window start and the comparison time are the same constant.
     */
    public static long now() {
        if (useFixedTime) {
            return 1L;
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * Maps a mobile network subtype code to a generation label, e.g. 13 gives "4G", 9 gives "3G"
     * and 1 gives "2G"; any code not listed, such as 0 or anything above 15, returns defaultValue.
     */
    private static String toNetworkGeneration(int type, String defaultValue) {
        switch (type) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return "2G";
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return "3G";
            case 13:
                return "4G";
            default:
                return defaultValue;
        }
    }

    /**
     * Builds "height x width" in pixels of the default display, height first, e.g. a 1080-wide,
     * 1920-tall screen gives "1920x1080". The first result is cached, so a later rotation does not
     * change it. A null context returns null even when a value is cached, because that check comes
     * first.
     */
    public static String getScreenResolution(Context context) {
        if (context == null) {
            return null;
        }
        if (screenResolution != null) {
            return screenResolution;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        //纵向分辨率
        int height = metrics.heightPixels;
        //横向分辨率
        int width = metrics.widthPixels;
        screenResolution = height + "x" + width;
        return screenResolution;
    }

    /**
     * A null context makes the inner lookup throw, which is caught and leads to the Android ID
     * fallback. That fallback reads from AnalyticsDispatcher.getAppContext(), not the passed
     * context. If it yields "", that non-null value is cached and never retried.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId2(Context context, String defaultValue) {
        try {
            // Cached once found; when the telephony id is empty or cannot be read the Android ID is
            // used, and any other exception returns defaultValue without caching.
            if (deviceId == null) {
                try {
                    deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId();
                } catch (Exception e) {
                    deviceId = null;
                }
                //其次通过AndroidID获取
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = getAndroidId(AnalyticsDispatcher.getAppContext());
                }
            }
            // deviceId is null here only when getAndroidId returned null; that is not cached, so
            // the next call tries again.
            return deviceId == null ? defaultValue : deviceId;
        } catch (Exception e) {
            return defaultValue;
        }
    }


    /**
     * Formats the default zone's raw offset in whole hours, e.g. 28,800,000 ms gives "GMT+8" and
     * -18,000,000 ms gives "GMT-5". Integer division drops minutes, so +5:30 becomes "GMT+5". The
     * raw offset ignores daylight saving. The text is cached after the first call.
     */
    public static String getTimeZone() {
        if (timeZoneOffset != null) {
            return timeZoneOffset;
        }
        TimeZone tz = TimeZone.getDefault();
        if (tz != null) {
            int offset = tz.getRawOffset() / 1000 / 60 / 60;
            char op = '+';
            if (offset < 0) {
                op = '-';
                offset = -offset;
            }
            timeZoneOffset = "GMT" + op + offset;
            return timeZoneOffset;
        }
        return null;
    }

    /**
     * The permission check comes before the cache, so without READ_PHONE_STATE the default is
     * returned even when a serial is stored.
     */
    public static String getSimSerial(Context context, String defaultValue) {
        try {
            if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return defaultValue;
            }
            if (simSerial != null) {
                return simSerial;
            }
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // With no TelephonyManager, or a null serial, defaultValue itself is cached and
            // returned on later calls.
            String result = manager == null ? defaultValue : manager.getSimSerialNumber();
            simSerial = result != null ? result : defaultValue;
        } catch (Exception e) {
            // After an exception the cache is cleared and the method returns null, not
            // defaultValue.
            simSerial = null;
        }
        return simSerial;
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE this returns false without looking for the files. Otherwise
     * it returns true if an su binary exists at either of the two system paths.
     */
    public static boolean isRooted(Context context) {
        if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }

        if (!rooted) {
            rooted = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
        }
        return rooted;
    }


    /**
     * Not cached: the package manager is asked on each call, and the static fallback is only
     * replaced by a non-null versionName.
     */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return null;
        }
        //app version name
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            String pkgVersionName = info.versionName;
            if (pkgVersionName != null) {
                appVersion = pkgVersionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * A name is cached only when the SIM is ready and the name is non-null; a not-ready SIM or a
     * null name returns the default without caching, so a later call tries again.
     */
    public static String getNetworkOperator(Context context,
                                            String defaultValue) {
        try {
            if (!hasPermission(context,
                    Manifest.permission.READ_PHONE_STATE)) {
                return defaultValue;
            }
            if (networkOperator != null) {
                return networkOperator;
            }
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null || manager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return defaultValue;
            }
            String result = manager.getNetworkOperatorName();
            if (result == null) {
                return defaultValue;
            }
            networkOperator = result;
            return networkOperator;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Not cached; goes through the application context's WifiManager and needs ACCESS_WIFI_STATE.
     * A null context, a missing service or missing connection info each give defaultValue.
     */
    public static String getMacAddress(Context context, String defaultValue) {
        try {
            if (context == null
                    || !hasPermission(context,
                    Manifest.permission.ACCESS_WIFI_STATE)) {
                return defaultValue;
            }
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return defaultValue;
            }
            WifiInfo info = wifi.getConnectionInfo();
            if (info == null) {
                return defaultValue;
            }
            String mac = info.getMacAddress();

            return mac != null ? mac : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Needs both ACCESS_NETWORK_STATE and INTERNET. Returns true when the Wi-Fi network info
     * reports connected, whether or not Wi-Fi is the active network.
     */
    public static boolean isWifiConnected(Context context) {

        try {

            if (context == null
                    || !hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)
                    || !hasPermission(context, android.Manifest.permission.INTERNET)) {
                return false;
            }


            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                return false;
            }

            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (netInfo == null) {
                return false;
            }

            return netInfo.isConnected() ? true : false;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the active network only. It returns "WIFI" for Wi-Fi, a generation label for mobile,
     * and defaultValue for other types, no network, or a network that is unavailable or
     * disconnected.
     */
    public static String getNetworkType(Context context, String defaultValue) {
        try {

            if (context == null
                    || !hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)
                    || !hasPermission(context, android.Manifest.permission.INTERNET)) {
                return defaultValue;
            }

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return defaultValue;
            }

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected()) {
                return defaultValue;
            }
            switch (netInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return toNetworkGeneration(netInfo.getSubtype(), defaultValue);
                case ConnectivityManager.TYPE_WIFI:
                    return "WIFI";
                default:
                    return defaultValue;
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }


    /**
     * 是否有网络连接
     */
    public static boolean isNetworkAvailable(Context context) {

        // Unlike getNetworkType, only isConnected is checked; isAvailable is not consulted.
        try {

            if (context == null
                    || !hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)
                    || !hasPermission(context, android.Manifest.permission.INTERNET)) {
                return false;
            }


            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                return false;
            }

            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            if (netInfo == null) {
                return false;
            }

            return netInfo.isConnected() ? true : false;

        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Returns "" for a null context; otherwise whatever Settings.Secure holds, which may be null.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public static String getIpAddress(Context context, String defaultValue) {
        try {
            if (context == null
                    || !hasPermission(context,
                    android.Manifest.permission.ACCESS_WIFI_STATE)) {
                return defaultValue;
            }
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return defaultValue;
            }
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            if (wifiinfo == null) {
                return defaultValue;
            }
            int ipAddress = wifiinfo.getIpAddress();
            if (ipAddress == 0) {
                return defaultValue;
            } else {
                return ((ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "."
                        + ((ipAddress >> 16) & 0xff) + "." + ((ipAddress >> 24) & 0xff));
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Checks the permission against this app's own package through PackageManager; a null context
     * gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }

        // 检查权限时出现异常则视为已授权
        int result = 0;
        try {
            result = context
                    .getPackageManager()
                    .checkPermission(permission, context.getPackageName());
        } catch (Exception e) {

        }
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

}
