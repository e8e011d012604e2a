/*
 * Each helper builds an Intent with a fixed action and extras and sends it through
 * LocalBroadcastManager. Only receivers registered with that manager in this process get it.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells the app, inside its own process, about the codes and errors of a request; error statistics
 * go to the analytics SDK as debug events.
 */
public class ABTestingBroadcastSender {

    public static void sendCode(Context context, String codes) {
        Intent intent = new Intent("com.renvozo.library.abtesting.ACTION_ABTESTING_CODE");
        // Receivers must read the codes under the "ab_codes" key and the error under "error_code";
        // the values pass through unchanged.
        intent.putExtra("ab_codes", codes);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendErrorCode(Context context, int errorCode) {
        Intent intent = new Intent("com.renvozo.library.abtesting.ACTION_ABTESTING_ERROR_CODE");
        intent.putExtra("error_code", errorCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendErrorStatistics(Context context, String eventId) {
        Intent intent = new Intent("com.renvozo.library.analytics.ACTION_EVENT_POST");
        // The event id and type travel as two separate extras, keyed KEY_LOG_EVENT_ID and
        // KEY_LOG_EVENT_TYPE.
        intent.putExtra("KEY_LOG_EVENT_ID", eventId);
        intent.putExtra("KEY_LOG_EVENT_TYPE", 2);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
