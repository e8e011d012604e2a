/*
 * Reports whether the running app is debuggable by testing FLAG_DEBUGGABLE in its ApplicationInfo;
 * gives false while no application object exists yet.
 */
package com.renvozo.webview.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.renvozo.library.application.BaseApplication;

public class Utils {

    /**
     * True for a debuggable build of the app.
     */
    public static boolean isDebug() {
        Context context = BaseApplication.getApplication();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
