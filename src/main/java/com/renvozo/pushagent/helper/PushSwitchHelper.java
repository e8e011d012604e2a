/*
 * Reads the push_disabled flag from the same "push" preferences file that IbonHelper reads.
 */
package com.renvozo.pushagent.helper;

import com.renvozo.library.application.BaseApplication;

/**
 * The switch that turns pushed content (entrance icons) off, kept in the "push" preferences.
 */
public class PushSwitchHelper {

    public static boolean isDisabled() {
        // An absent key reads as false, so pushed content is shown by default.
        return BaseApplication.getApplication().getSharedPreferences("push", android.content.Context.MODE_PRIVATE)
                .getBoolean("push_disabled", false);
    }
}
