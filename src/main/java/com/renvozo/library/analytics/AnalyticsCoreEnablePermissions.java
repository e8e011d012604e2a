/*
 * Runnable that turns on the given permissions in the core's SdkConfig and, for each WIFI entry in
 * the array, asks the environment to update its permission. A null config or array makes it do
 * nothing.
 */
package com.renvozo.library.analytics;

import com.renvozo.library.analytics.config.SdkConfig;

class AnalyticsCoreEnablePermissions implements Runnable {
    final AnalyticsCore core;
    final Permission[] permissions;

    AnalyticsCoreEnablePermissions(AnalyticsCore core, Permission[] permissions) {
        this.core = core;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        SdkConfig sdkConfig = AnalyticsCore.getSdkConfig(this.core);
        if (sdkConfig != null && this.permissions != null) {
            sdkConfig.enablePermissions(permissions);
            for (Permission permission : this.permissions) {
                if (permission.equals(Permission.WIFI)) {
                    AnalyticsCore.getEnvironment(this.core).updatePermission();
                }
            }
        }
    }
}
