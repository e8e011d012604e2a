/*
 * Gates each hook on the device SDK. Every check accepts exactly KitKat (API 19) through 7.1 (API
 * 25). isNativeHookSupported combines isInetAddressHookSupported with the same range, so all four
 * checks agree.
 */
package com.renvozo.fastdns.hook;

import android.os.Build;

public class SdkVersionCheck {
    public static boolean isSdkSupported() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1);
    }

    public static boolean isSdkSupportedForHook() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1);
    }

    public static boolean isNativeHookSupported() {
        return isInetAddressHookSupported() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1);
    }

    public static boolean isInetAddressHookSupported() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1);
    }
}
