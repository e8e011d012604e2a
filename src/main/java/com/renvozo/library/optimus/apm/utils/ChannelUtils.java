/*
 * Reads the app's channel id from manifest meta-data.
 */
package com.renvozo.library.optimus.apm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtils {

    /**
     * The APM_CHANNEL meta-data of the app's manifest, or null.
     */
    public static String getChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all. getString also
            // returns null when the key is absent or its value is not a string.
            return info.metaData == null ? null : info.metaData.getString("APM_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
