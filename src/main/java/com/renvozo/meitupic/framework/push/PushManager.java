/*
 * Names the SharedPreferences table for pushed data and can wipe it.
 */
package com.renvozo.meitupic.framework.push;

import android.content.Context;

/**
 * Where pushed data (operation ads, forced updates, dialog times) is kept.
 */
public class PushManager {

    /**
     * @return the SharedPreferences table holding pushed data
     */
    public static String getTableName() {
        return "push_data";
    }

    public static void clearPushData(Context context) {
        // Removes every key in the table; apply writes to disk after the call returns.
        context.getSharedPreferences(getTableName(), Context.MODE_PRIVATE).edit().clear().apply();
    }
}
