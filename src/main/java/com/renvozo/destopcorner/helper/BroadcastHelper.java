/*
 * Asks the package manager whether any broadcast receiver matches the given intent, logging the
 * query result, so a caller can check before sending.
 */
package com.renvozo.destopcorner.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.renvozo.library.util.Debug.Debug;

import java.util.List;

/**
 * <p/>
 * The Helper Class For Broadcast
 *
 */
public class BroadcastHelper {

    public static boolean hasBroadcastReceivers(Context context, Intent intent){

        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        Debug.d("BroadcastHelper", "receivers=" + receivers);
        // A null list and an empty list both count as no receivers.
        if (receivers != null && receivers.size() > 0){
            return true;
        } else
            return false;

    }

}
