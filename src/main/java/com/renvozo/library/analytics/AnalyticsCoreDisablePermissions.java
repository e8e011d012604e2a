/*
 * Runnable that turns off the given permissions in the core's SdkConfig and then reacts to the
 * change for WIFI and NETWORK. Nothing happens when the config or the array is null.
 */
package com.renvozo.library.analytics;

import com.renvozo.library.analytics.config.SdkConfig;

class AnalyticsCoreDisablePermissions implements Runnable {
    final AnalyticsCore core;
    final Permission[] permissions;

    AnalyticsCoreDisablePermissions(AnalyticsCore core, Permission[] permissions) {
        this.core = core;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        SdkConfig sdkConfig = AnalyticsCore.getSdkConfig(this.core);
        if (sdkConfig != null && this.permissions != null) {
            // Remember which permissions were off before the change
            boolean networkWasDisallowed = !sdkConfig.isPermissionAllowed(Permission.NETWORK);
            boolean wifiWasDisallowed = !sdkConfig.isPermissionAllowed(Permission.WIFI);
            sdkConfig.disablePermissions(this.permissions);
            // Each array entry is checked against the state read before disablePermissions ran. A
            // WIFI entry asks the environment to update its permission, and a NETWORK entry makes
            // the network controller track a launch and flush. Other permissions only change the
            // config, and a duplicate entry repeats its reaction.
            for (Permission permission : this.permissions) {
                switch (permission) {
                    case WIFI:
                        if (wifiWasDisallowed) {
                            AnalyticsCore.getEnvironment(this.core).updatePermission();
                        }
                        break;
                    case NETWORK:
                        if (networkWasDisallowed) {
                            AnalyticsCore.getNetworkController(this.core).trackLaunch();
                            AnalyticsCore.getNetworkController(this.core).flush();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
