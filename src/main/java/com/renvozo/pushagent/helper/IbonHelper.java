/*
 * Reads one boolean from the app-wide "push" shared preferences through the global application
 * context; nothing in this class writes it.
 */
package com.renvozo.pushagent.helper;

import com.renvozo.library.application.BaseApplication;

/**
 * The switch that offers the ibon print service on the share board, kept in the "push" preferences
 * as the pushed switches are; off until one turns it on.
 */
public class IbonHelper {

    public static boolean isIbonEnabled() {
        // A missing key reads as false, so the service stays off until something stores true under
        // ibon_enabled.
        return BaseApplication.getApplication().getSharedPreferences("push", android.content.Context.MODE_PRIVATE)
                .getBoolean("ibon_enabled", false);
    }
}
