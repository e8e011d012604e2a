/*
 * Wraps android.util.Log under one tag. String.valueOf turns a null message into the text null,
 * because Log throws on a null message.
 */
package com.renvozo.library.account.util;

import android.util.Log;

/**
 * Log of the account module.
 */
public class AccountSdkLog {

    private static final String TAG = "AccountSdk";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
