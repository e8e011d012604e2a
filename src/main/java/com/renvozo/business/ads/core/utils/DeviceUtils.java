/*
 * Reads device and environment details from the Android framework: locale, current thread, build
 * model, SIM country and Android ID. Each method is a standalone static call with no shared state.
 */
package com.renvozo.business.ads.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

public final class DeviceUtils {
    private static final boolean DEBUG = LogUtils.isEnabled;

    public static String getLocaleString(Context activityContext) {
        String result = "";
        if (activityContext == null) {
            return result;
        }
        // Locale.toString joins language and country with an underscore, for example "en_US".
        result = activityContext.getResources().getConfiguration().locale.toString();
        return result;
    }

    /**
     * 是否是主线程
     *
     * @return boolean     是否在UI线程
     */
    public static boolean isMainThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return true;
        }
        return false;
    }

    /**
     * 获取手机型号信息
     *
     * @return String 机型信息
     */
    public static String getDeviceModelInfo() {
        // The three build fields are joined with no separator, so the boundaries between them
        // cannot be recovered from the result.
        return Build.MODEL + Build.PRODUCT + Build.MANUFACTURER;
    }

    /**
     * 获取SIM卡国家代码，SIM卡未就绪时返回null
     */
    public static String getSimCountryIso(Context activityContext) {
        if (activityContext == null) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) activityContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String iso = null;
        // A null context gives an empty string, but a present context with a SIM that is not ready
        // gives null, so callers must handle both.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            iso = telephonyManager.getSimCountryIso();
        }
        return iso;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        // The secure-settings Android ID is read through the context's content resolver.
        return android.provider.Settings.Secure.getString(
                context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }
}
