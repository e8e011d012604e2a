/*
 * Receives broadcasts through the Android BroadcastReceiver contract, but its empty onReceive
 * leaves no state and starts no action for any intent.
 */
package com.renvozo.business.ads.core.data.net.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络状态变化的广播接收器，不做任何处理
 */
public class MtbNetworkStateReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
