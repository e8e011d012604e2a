/*
 * Both answers come from PackageUtils.getPackageVersionCode, so any positive version code counts
 * as installed and a failed lookup gives 0 for both.
 */
package com.mt.util.app;

import android.content.Context;

/**
 * Whether a package is installed, and its version.
 */
public class AppUtils {

    /**
     * @return 1 when the package is installed, 0 otherwise
     */
    public static int getInstallState(Context context, String packageName) {
        return PackageUtils.getPackageVersionCode(context, packageName) > 0 ? 1 : 0;
    }

    public static int getVersionCode(Context context, String packageName) {
        return PackageUtils.getPackageVersionCode(context, packageName);
    }
}
