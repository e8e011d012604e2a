/*
 * Static holder filled by package code when fastdns starts; setContext keeps only the application
 * context of what it is given, or null.
 */
package com.renvozo.fastdns;

import android.content.Context;

/**
 * The application context fastdns was started with.
 */
public class AppContextHolder {

    private static Context context;

    static void setContext(Context context) {
        AppContextHolder.context = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
