/*
 * Reacts to any broadcast it gets, whatever its action, by checking NetworkUtils. It calls
 * requestCode only while a connection exists, so losing the connection starts nothing.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.analytics.device.NetworkUtils;

/**
 * Asks for the codes again whenever the device is back online.
 */
public class ABTestingNetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkConnected(context)) {
            ABTestingManager.requestCode(context, false);
        }
    }
}
