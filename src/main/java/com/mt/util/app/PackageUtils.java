/*
 * Every lookup goes through one private helper, which asks the PackageManager with no extra flags
 * and turns NameNotFoundException into null. The public methods then map that null to 0 or to a
 * fallback version name.
 */
package com.mt.util.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Versions of installed packages.
 */
public class PackageUtils {

    private static PackageInfo info(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the version code of the package, 0 when it is not installed
     */
    public static int getPackageVersionCode(Context context, String packageName) {
        PackageInfo info = info(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @return this app's version name
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = info(context, context.getPackageName());
        // versionName may itself be null when the manifest sets none.
        return info == null ? "" : info.versionName;
    }
}
