/*
 * Keeps the AppInstallFilter singleton in step with the device's installed packages by reacting to
 * package-added and package-removed broadcasts. For each of the two actions, the package name is
 * read from the intent's data URI and passed with the receiving context to addPackage or
 * removePackage. Any other action, or a broadcast without data, changes nothing and at most writes
 * a debug log.
 */
package com.renvozo.business.ads.core.data.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.business.ads.core.utils.AppInstallFilter;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * Receive package change events:
 * ACTION_PACKAGE_ADDED
 * ACTION_PACKAGE_REMOVED
 */
public class PackageReceiver extends BroadcastReceiver {
    /**
     * Read once from LogUtils.DEBUG when the class loads, so every log call below is gated by the
     * same flag.
     */
    private static final Boolean DEBUG = LogUtils.DEBUG;

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName;
        // Calling equals on the constant means a broadcast with a null action falls through both
        // branches instead of throwing.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            if (DEBUG) {
                LogUtils.debug("PackageReceiver", "onReceive Intent.ACTION_PACKAGE_ADDED");
            }
            Uri data = intent.getData();
            if (data != null) {
                // Package broadcasts carry a URI of the form package:<name>, so the
                // scheme-specific part is the bare package name that AppInstallFilter keys on.
                packageName = data.getSchemeSpecificPart();
                AppInstallFilter.INSTANCE.addPackage(context, packageName);
                if (DEBUG) {
                    LogUtils.debug("PackageReceiver", "onReceive ACTION_PACKAGE_ADDED data != null packageName " + packageName);
                }
            } else {
                if (DEBUG) {
                    LogUtils.debug("PackageReceiver", "onReceive ACTION_PACKAGE_ADDED data == null");
                }
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            if (DEBUG) {
                LogUtils.debug("PackageReceiver", "onReceive Intent.ACTION_PACKAGE_REMOVED");
            }
            Uri data = intent.getData();
            if (data != null) {
                packageName = data.getSchemeSpecificPart();
                AppInstallFilter.INSTANCE.removePackage(context, packageName);
                if (DEBUG) {
                    LogUtils.debug("PackageReceiver", "onReceive ACTION_PACKAGE_REMOVED data != null packageName " + packageName);
                }
            } else {
                if (DEBUG) {
                    LogUtils.debug("PackageReceiver", "onReceive ACTION_PACKAGE_REMOVED data == null");
                }
            }
        }
    }
}
