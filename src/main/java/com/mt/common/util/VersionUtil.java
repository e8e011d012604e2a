/*
 * Looks up this app's own package through PackageUtils, so a failed lookup yields 0.
 */
package com.mt.common.util;

import android.content.Context;

import com.mt.util.app.PackageUtils;

/**
 * This app's version code.
 */
public class VersionUtil {

    public static int getVersionCode(Context context) {
        return PackageUtils.getPackageVersionCode(context, context.getPackageName());
    }
}
