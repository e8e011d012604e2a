/*
 * Static pass-throughs to NetworkUtil that gather the device and network facts for the localizers
 * in one place; nothing is cached or checked here.
 */
package com.renvozo.countrylocation.util;

import android.content.Context;

import com.renvozo.countrylocation.identifier.NetworkUtil;

import java.util.HashMap;

/**
 * The device facts the localizers send, read through {@link NetworkUtil}.
 */
public class DeviceUtils {

    public static boolean hasPermission(Context context, String permission) {
        return NetworkUtil.hasPermission(context, permission);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }

    /**
     * App version, OS version, device model and language.
     */
    public static HashMap<String, Object> buildCommonParams(Context context) {
        return NetworkUtil.getDeviceInfoMap(context);
    }

    public static String getImei(Context context) {
        // Returns whatever NetworkUtil.getDeviceId gives; what happens without the permission is
        // decided there.
        return NetworkUtil.getDeviceId(context);
    }

    public static String getIccid(Context context) {
        return NetworkUtil.getSimSerialNumber(context);
    }

    public static String getMacAddress() {
        return NetworkUtil.getWifiMacAddress();
    }

    public static String getSimCountry(Context context) {
        return NetworkUtil.getSimCountryIso(context);
    }
}
