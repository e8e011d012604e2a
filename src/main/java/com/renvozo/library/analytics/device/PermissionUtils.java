/*
 * Small helpers for permission checks, the app's version name and the default locale's language.
 */
package com.renvozo.library.analytics.device;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public class PermissionUtils {

    /**
     * False for a null context or a permission this app does not hold.
     */
    public static boolean checkPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also answers granted when the current IPC caller holds the
        // permission, not only this app.
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * hasPermission and isPermissionGranted give exactly the answer of checkPermission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return checkPermission(context, permission);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return checkPermission(context, permission);
    }

    /**
     * The app's version name, or null when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getLanguage() {
        // Gives the language code alone, for example "en" for an English locale, with no region.
        return Locale.getDefault().getLanguage();
    }
}
