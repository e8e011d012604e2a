/*
 * Keeps the flag in a static field and a separate copy in preferences under one key; setFlag and
 * saveFlag are independent, so saving never changes the current value, and restoring overwrites
 * it.
 */
package com.renvozo.mtxx.state;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.util.prefs.SharedPrefs;

/**
 * The camera mode flag: the current value, and a saved copy kept in preferences.
 */
public class FlagSettings {

    private static final String KEY = "key_camera_mode_flag";

    /**
     * Shared by all callers; false until set or restored.
     */
    private static boolean flag;

    public static void setFlag(boolean value) {
        flag = value;
    }

    public static void saveFlag(boolean value) {
        SharedPrefs.putBoolean(BaseApplication.getApplication(), KEY, value);
    }

    /**
     * Restores the saved copy, or the given value when none was saved.
     */
    public static void restoreFlag(boolean defValue) {
        flag = SharedPrefs.getBoolean(BaseApplication.getApplication(), KEY, defValue);
    }
}
