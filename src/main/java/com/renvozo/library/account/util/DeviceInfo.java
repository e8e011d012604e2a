/*
 * Reads device, network and SIM details for request parameters, turning failures into default
 * values rather than exceptions. Most lookups go through Android system services using the
 * caller's Context. imei and iccid are cached in public static fields once read, while the other
 * values are read fresh on each call. Phone-state lookups first check READ_PHONE_STATE and return
 * the supplied default or an empty string when it is not granted. getMacAddress3 falls back to a
 * shell read of the wlan0 address file when WifiManager gives nothing.
 */
package com.renvozo.library.account.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceInfo {

    /**
     * Caches for getImei and getIccid. A null or empty value means not read yet, so a later call
     * retries the lookup.
     */
    public static String imei = null;
    public static String iccid = null;

    public static int simOperatorIndex = -1;

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns "WIFI", "2G", "3G", "4G" or "other". A null context, a missing service, no connected
     * network, any other network type or an exception all give "other".
     */
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "other";
        } else {
            String networkType = "other";

            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return "other";
                } else {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        switch (activeNetworkInfo.getType()) {
                            case ConnectivityManager.TYPE_MOBILE:
                                // Mobile subtypes not listed in getNetworkGeneration fall back to
                                // "other".
                                networkType = getNetworkGeneration(activeNetworkInfo.getSubtype(), "other");
                                break;
                            case ConnectivityManager.TYPE_WIFI:
                                networkType = "WIFI";
                                break;
                            default:
                                break;
                        }
                    }

                    return networkType;
                }
            } catch (Exception e) {
                return networkType;
            }
        }
    }

    private static String getNetworkGeneration(int networkType, String defNet) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return defNet;
        }
    }

    /**
     * Maps the SIM operator code to an index and then to a display name. Without READ_PHONE_STATE,
     * or with a null code, an unlisted code or an exception, the result is "".
     */
    public static String getOperatorName(Context context) {
        int operatorIndex;
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.
                        getSystemService(Context.TELEPHONY_SERVICE);
                String simOperator = telephonyManager.getSimOperator();
                if (simOperator == null) {
                    return "";
                }
                operatorIndex = -1;
                // Indices 0 and 1 map to the same name in getOperatorNameByIndex; any unlisted
                // code keeps -1 and so gives "".
                switch (simOperator) {
                    case "46000":
                        operatorIndex = 0;
                        break;
                    case "46001":
                        operatorIndex = 2;
                        break;
                    case "46002":
                        operatorIndex = 1;
                        break;
                    case "46003":
                        operatorIndex = 3;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            AccountSdkLog.error(e.toString());
            return "";
        }
        return getOperatorNameByIndex(operatorIndex);
    }

    private static String getOperatorNameByIndex(int integer) {
        switch (integer) {
            case 0:
            case 1:
                return "中国移动";
            case 2:
                return "中国联通";
            case 3:
                return "中国电信";
            default:
                return "";
        }
    }

    /**
     * Returns the cached imei if set; otherwise it reads getDeviceId and caches the result. A
     * denied permission or a null id returns defaultImei without caching, so the next call asks
     * again.
     */
    public static String getImei(Context context, String defaultImei) {
        if (TextUtils.isEmpty(imei)) {
            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return defaultImei;
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    imei = telephonyManager.getDeviceId();
                    if (imei == null) {
                        return defaultImei;
                    } else {
                        return imei;
                    }
                }
            } catch (Exception e) {
                return defaultImei;
            }
        } else {
            return imei;
        }
    }

    /**
     * Same caching rule as getImei, using the SIM serial number.
     */
    public static String getIccid(Context context, String defaultIccid) {
        if (TextUtils.isEmpty(iccid)) {
            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return defaultIccid;
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    iccid = telephonyManager.getSimSerialNumber();
                    if (iccid == null) {
                        return defaultIccid;
                    } else {
                        return iccid;
                    }
                }
            } catch (Exception e) {
                return defaultIccid;
            }
        } else {
            return iccid;
        }
    }

    private static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Brand and model joined by a dash, e.g. brand "acme" and model "X1" give "acme-X1".
     */
    public static String getBrandModel() {
        return getBrand() + "-" + getModel();
    }

    /**
     * Any exception yields ""; a null returned by Settings is passed through.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            AccountSdkLog.error(e.toString());
            return "";
        }
    }

    /**
     * Returns the manifest meta-data value as a string, or null when the key is absent or the
     * lookup throws, including when the app has no meta-data bundle.
     */
    public static String getMetaData(Context context, String key) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get(key);
            return value != null ? value.toString() : null;
        } catch (Exception e) {
            AccountSdkLog.error(e.toString());
            return null;
        }
    }

    public static PackageInfo getPackageInfo4() {
        try {
            return BaseApplication.getApplication().getPackageManager().getPackageInfo(BaseApplication.getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Empty string when the package info cannot be found.
     */
    public static String getVersionName() {
        PackageInfo packageInfo = getPackageInfo4();
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    /**
     * Tries WifiManager first. When that throws or gives an empty value, it runs cat on the wlan0
     * address file and returns the output's first line, trimmed. If that also fails, mac is
     * returned, which is null or empty at that point.
     */
    public static String getMacAddress3(Context context) {
        String mac;

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            mac = info.getMacAddress();
        } catch (Exception e) {
            AccountSdkLog.debug(e.toString());
            mac = null;
        }

        if (!TextUtils.isEmpty(mac)) {
            return mac;
        } else {
            Process pp;
            InputStreamReader ir;
            LineNumberReader input;

            try {
                pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                ir = new InputStreamReader(pp.getInputStream());
                input = new LineNumberReader(ir);

                // only the first line of the interface file is used
                String line = input.readLine();
                return line != null ? line.trim() : mac;
            } catch (Exception e) {
                AccountSdkLog.debug(e.toString());
                return mac;
            }
        }
    }
}
