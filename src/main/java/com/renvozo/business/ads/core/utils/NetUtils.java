/*
 * Network and device helpers: classifying the active connection, signing parameter maps with an
 * MD5 token, setting shared HTTP timeouts, and reading device identifiers and the local IP
 * address. isPreloadSupported builds on getNetworkType and combines the connection type with
 * per-network switches from SettingsManager. Methods without a Context parameter take it from
 * AdsGlobalConfig.getContext(). Most methods catch failures and return a fallback value instead of
 * throwing.
 */
package com.renvozo.business.ads.core.utils;

import com.renvozo.business.ads.core.data.SettingsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.business.ads.analytics.common.NetworkStateUtils;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 网络工具类
 */
public final class NetUtils {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Each listed cellular subtype maps to an empty string. Any subtype not listed returns
     * defaultNetwork unchanged.
     */
    private static String mapSubtypeToNetworkType(int subtype, String defaultNetwork) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "";
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "";

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "";
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "";

            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "";

            case TelephonyManager.NETWORK_TYPE_LTE:
                return "";

            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "";
            default:
                return defaultNetwork;
        }
    }

    /**
     * @param context 上下文
     * @return 网络类型
     */
    public static String getNetworkType(Context context, String defaultNetwork) {
        String mNetwork = defaultNetwork;
        try {
            // Both ACCESS_NETWORK_STATE and INTERNET must be granted to this app. Without either,
            // or without a connected network, defaultNetwork comes back. Wi-Fi gives "WIFI",
            // mobile goes through mapSubtypeToNetworkType, and other types keep defaultNetwork.
            // Exceptions are logged and the current value is returned.
            if (context == null || !hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")
                    || !hasPermission(context, "android.permission.INTERNET")) {
                return mNetwork;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return mNetwork;
            }
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null || !info.isAvailable() || !info.isConnected()) {
                return mNetwork;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    mNetwork = "WIFI";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    mNetwork = mapSubtypeToNetworkType(info.getSubtype(), defaultNetwork);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }

        return mNetwork;
    }

    /**
     * Values are concatenated in ascending key order, skipping null or empty ones, and the result
     * is hashed with Md5Utils.md5. For example, {b=2, a=1, c=} gives "12", then the MD5 of "12". A
     * null map, or a map whose values are all empty, gives an empty string.
     */
    public static String getToken(Map<String, String> map) {
        if (map == null) {
            return "";
        }
        Set<String> keySet = map.keySet();
        List<String> keyArray = new ArrayList<>();
        keyArray.addAll(keySet);

        String keyStringArray[] = new String[keyArray.size()];
        for (int i = 0, len = keyArray.size(); i < len; i++) {
            keyStringArray[i] = keyArray.get(i);
        }

        // String ordering is case-sensitive, so "B" sorts before "a" and changes the concatenation
        // order.
        Arrays.sort(keyStringArray);
        StringBuilder preMD5StringBuilder = new StringBuilder();
        for (String key : keyStringArray) {
            if (map.containsKey(key)) {
                String value = map.get(key);
                if (!TextUtils.isEmpty(value)) {
                    preMD5StringBuilder.append(value);
                } else {
                    if (DEBUG) {
                        LogUtils.debug("NetUtils", "getToken value 为空 key :" + key);
                    }
                }
            }
        }
        if (DEBUG) {
            LogUtils.debug("NetUtils", "getToken preMD5StringBuilder.toString() ：" + preMD5StringBuilder.toString());
        }
        return Md5Utils.md5(preMD5StringBuilder.append("").toString());
    }

    /**
     * Installs a fresh HttpConfig on the shared HttpManager instance. The same value is used for
     * the connect and read timeouts, and trustAll is off. Only these three settings are set by
     * this call.
     */
    public static void reportTime(long timeOut) {
        // 设置http网络请求参数
        HttpConfig config = new HttpConfig();
        config.setTrustAll(false);
        config.setConnectTimeout(timeOut);
        config.setReadTimeout(timeOut);
        HttpManager.getInstance().setConfig(config);
    }

    public static boolean isNetworkAvailable() {
        return NetworkStateUtils.isNetworkAvailable(AdsGlobalConfig.getContext());
    }

    /**
     * 获取国际移动设备身份码
     *
     * @return 返回国际移动设备身份码
     */
    public static String getImei() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) AdsGlobalConfig.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = null;
            try {
                // getDeviceId requires the phone-state permission and may throw. A throw or an
                // empty result falls back to DeviceUtils.getAndroidId. If anything else throws,
                // "default" is returned.
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                // Without the permission, or on a recent OS, the Android ID below is used.
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceUtils.getAndroidId(AdsGlobalConfig.getContext());
            }
            if (DEBUG) {
                LogUtils.info("NetUtils", "getImei : " + deviceId);
            }
            return deviceId;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return "default";
    }

    /**
     * 判断指定的权限是否存在
     *
     * @param context
     * @param permission
     * @return
     */
    private static boolean hasPermission(Context context, String permission) {
        // Checks the permission against this app's own package name. A null context counts as not
        // granted.
        return context != null
                && context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取设备无线网卡MAC地址
     *
     * @return 返回MAC地址
     */
    public static String getMacAddress2() {
        String macAddress;
        try {
            // WifiManager is taken from the application context. Any exception yields an empty
            // string. Whatever getMacAddress returns is passed through unchanged.
            WifiManager wm = (WifiManager) AdsGlobalConfig.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            macAddress = wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            macAddress = "";
        }

        return macAddress;
    }

    /**
     * 判断当前的网络类型是否支持预加载
     *
     * @return true: 当前的网络类型支持预加载, false: 当前的网络类型不支持预加载
     */
    public static boolean isPreloadSupported() {
        boolean isSupport = false;
        if (DEBUG) {
            LogUtils.debug("NetUtils", "[PreloadTest] " + "Current network state = " + isNetworkAvailable());
        }
        // Offline always gives false. Otherwise the type from getNetworkType, with "" as its
        // default, maps "WIFI" to 0 and "4G" to 1, and anything else to -1. Index 0 and 1 read the
        // matching SettingsManager switch, and -1 gives false.
        if (isNetworkAvailable()) {
            String currentNetworkType = NetUtils.getNetworkType(AdsGlobalConfig.getContext(), "");
            if (DEBUG) {
                LogUtils.debug("NetUtils", "[PreloadTest] " + "Current network type = " + currentNetworkType);
            }
            int supportTypeIndex = -1;
            switch (currentNetworkType) {
                case "WIFI":
                    supportTypeIndex = 0;
                    break;
                case "4G":
                    supportTypeIndex = 1;
                    break;
                default:
                    break;
            }
            switch (supportTypeIndex) {
                case 0:
                    isSupport = SettingsManager.isPreloadOnWifi();
                    if (DEBUG) {
                        LogUtils.debug("NetUtils", "[PreloadTest] wifi support preload ==== " + isSupport);
                    }

                    break;
                case 1:
                    isSupport = SettingsManager.isPreloadOn4G();
                    if (DEBUG) {
                        LogUtils.debug("NetUtils", "[PreloadTest]  4G support preload ==== " + isSupport);
                    }
                    break;
                default:
                    isSupport = false;
                    if (DEBUG) {
                        LogUtils.debug("NetUtils", "[PreloadTest] " + "" + currentNetworkType + " doesn't support preload");
                    }
                    break;
            }
        }
        return isSupport;
    }

    /**
     * 获取设备IP地址
     */
    public static String getHostIp() {
        String hostIp = "";
        try {
            // Each interface contributes its first non-IPv6 address with non-empty text. The break
            // exits only the inner address loop, so a later interface overwrites an earlier one.
            // The result comes from the last interface that has such an address. With none, or on
            // SocketException, it is an empty string.
            Enumeration enumeration = NetworkInterface.getNetworkInterfaces();
            if (enumeration != null) {
                if (DEBUG) {
                    LogUtils.debug("NetUtils", "getHostIP enumeration != null");
                }
                while (enumeration.hasMoreElements()) {
                    NetworkInterface networkInterface = (NetworkInterface) enumeration.nextElement();
                    if (networkInterface != null) {
                        Enumeration inetAddresses = networkInterface.getInetAddresses();
                        if (inetAddresses != null) {
                            while (inetAddresses.hasMoreElements()) {
                                InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
                                if (!(inetAddress instanceof Inet6Address)) {
                                    String ipAddress = inetAddress.getHostAddress();
                                    if (!"".equals(ipAddress)) {
                                        hostIp = ipAddress;
                                        break;
                                    }
                                }
                            }//end of while
                        }//end of if
                    }
                }//end of while
            }
        } catch (SocketException e) {
            e.printStackTrace();
            LogUtils.printStackTrace(e);
            if (DEBUG) {
                LogUtils.debug("NetUtils", "getHostIP e " + e.toString());
            }
        }//end of try-catch
        if (DEBUG) {
            LogUtils.debug("NetUtils", "getHostIP hostIp ===== " + hostIp);
        }
        return hostIp;
    }

}
