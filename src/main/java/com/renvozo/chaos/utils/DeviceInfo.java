/*
 * Static readers of device and app identity taken from android.os.Build and the package manager.
 */
package com.renvozo.chaos.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceInfo {

    /**
     * @return DeviceInfo 获取设备型号
     */
    public static final String getModel() {
        return Build.MODEL;
    }

    /**
     * @return DeviceInfo 获取应用版本号
     */
    public final static String getAppVersion(Context context) {
        try {
            // Looks up this app's own package with no extra flags; a failed lookup gives ""
            // instead of throwing, and versionName itself may be null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return DeviceInfo 获取安卓的版本
     */
    public final static String getSdkVersion() {
        // SDK_INT as a decimal string, for example "30".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * @return DeviceInfo 获取系统显示版本号
     */
    public final static String getDisplay() {
        return Build.DISPLAY;
    }

    /**
     * Build.PRODUCT, the product name reported by the system.
     */
    public final static String getProduct() {
        return Build.PRODUCT;
    }

}
