/*
 * Static and process-wide; showMessage is silently skipped until prepare has run once.
 */
package com.renvozo.libmtsns.framwork.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows library messages as toasts in the context given to prepare().
 */
public class ToastHelper {

    private static Context appContext;

    public static void prepare(Context context) {
        // Keeping the application context means the static field doesn't hold on to an activity
        // passed in.
        appContext = context.getApplicationContext();
    }

    public static void showMessage(int resId) {
        if (appContext != null) {
            Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
