/*
 * Converts between dp and pixels with the display density, and reads screen size and device
 * fields, from a given Context or from BaseApplication's application through app(). The no-Context
 * overloads need that application already available. Device identifiers fall back to an empty
 * string when the system gives none or refuses.
 */
package com.renvozo.library.util.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renvozo.library.application.BaseApplication;

/**
 * 屏幕密度换算、屏幕尺寸与设备信息。
 */
public class DensityUtils {

    /**
     * Every no-Context overload goes through here, so they all use the application's resources
     * rather than an Activity's.
     */
    private static Context app() {
        return BaseApplication.getApplication();
    }

    public static float getDmDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getDensityValue(Context context) {
        return getDmDensity(context);
    }

    public static float getDensityValue() {
        return getDmDensity(app());
    }

    public static int dip2px(Context context, float dip) {
        // Adds 0.5 before the int cast to round to nearest: 10 dp at density 2.75 is 27.5, plus
        // 0.5 gives 28. The cast truncates toward zero, so negatives come out differently, e.g.
        // -10 dp gives -27.
        return (int) (dip * getDmDensity(context) + 0.5f);
    }

    public static int dip2px(float dip) {
        return dip2px(app(), dip);
    }

    public static float dip2fpx(Context context, float dip) {
        // Unrounded, for drawing code that keeps fractional pixels.
        return dip * getDmDensity(context);
    }

    public static float dip2fpx(float dip) {
        return dip2fpx(app(), dip);
    }

    public static int px2dip(Context context, float px) {
        // Same rounding in reverse: 100 px at density 2.75 is 36.36, and adding 0.5 then
        // truncating gives 36.
        return (int) (px / getDmDensity(context) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(app());
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(app());
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceMode() {
        return Build.MODEL;
    }

    public static String getDeviceVersionoRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, so callers always get a non-null string.
        return id == null ? "" : id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImeiValue() {
        try {
            TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service or id yields "" below, and a SecurityException for lacking phone
            // permission is caught, so this never throws it.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMacValue() {
        WifiManager wm = (WifiManager) app().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        // Each step can yield null, and any null ends as the empty string.
        return mac == null ? "" : mac;
    }
}
