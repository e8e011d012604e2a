/*
 * Broadcast receiver whose onReceive ignores every intent it is given, so registering it changes
 * nothing.
 */
package com.renvozo.business.ads.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 空广播接收者，不做任何操作
 */

public class MtbNetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Do nothing.
    }
}
