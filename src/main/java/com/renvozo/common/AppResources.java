/*
 * Two nested holders copy string ids from this package's R. Both point at the same R strings for
 * network_alert, non_wifi_alert, continue_download and cancel, so editing one of those strings
 * changes both groups.
 */
package com.renvozo.common;

/**
 * Resource ids used through this holder: aliases of the generated R constants, grouped the way
 * the callers name them. Each part adds the names its own code uses.
 */
public final class AppResources {

    public static final class MaterialCenterStrings {
        public static final int cancel = R.string.cancel;
        public static final int continue_download = R.string.continue_download;
        public static final int material_center_feedback_error_network = R.string.material_center_feedback_error_network;
        public static final int network_alert = R.string.network_alert;
        public static final int non_wifi_alert = R.string.non_wifi_alert;
        public static final int start_download = R.string.start_download;
    }

    /**
     * Same ids as the matching MaterialCenterStrings fields; either may be used.
     */
    public static final class Strings {
        public static final int network_alert = R.string.network_alert;
        public static final int non_wifi_alert = R.string.non_wifi_alert;
        public static final int continue_download = R.string.continue_download;
        public static final int cancel = R.string.cancel;
    }
}
