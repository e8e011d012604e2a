/*
 * Picks its response by intent action. The get action echoes ABTestingManager's code string back
 * through ABTestingBroadcastSender.sendCode, the request action calls requestCode with false, and
 * any other action does nothing.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.library.abtesting.ABTestingManager;

/**
 * Answers "get" with the codes held and "request" with a new request to the server.
 */
public class ABTestingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant keeps a null action from throwing.
        if ("com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE".equals(intent.getAction())) {
            ABTestingBroadcastSender.sendCode(context, ABTestingManager.getABTestingCodeString(context));
        } else if ("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE".equals(intent.getAction())) {
            ABTestingManager.requestCode(context, false);
        }
    }
}
