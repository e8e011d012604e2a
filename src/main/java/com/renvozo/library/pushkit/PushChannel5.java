/*
 * Drives the MTPush channel, numbered 5, through the MTPushManager singleton. The debug flag from
 * init is kept in a static field so turnOnPush can pass it to the manager's init.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;

import com.renvozo.pushkit.PushKit;
import com.renvozo.pushkit.mtpush.sdk.MTPushManager;

public class PushChannel5 {
    /**
     * Stays false until init runs, so a turnOnPush before init starts the manager in non-debug
     * mode.
     */
    private static boolean isDebug;

    public static void init(Bundle bundle) {
        isDebug = bundle.getBoolean("debug");
        PushKit.getLogger().debug("MTPush isDebuggable " + isDebug);
    }

    public static void turnOnPush(Context context) {
        if (context == null) {
            PushKit.getLogger().error("turnOn5 Context is null");
            return;
        }
        PushKit.getLogger().debug("MTPush On");
        // The manager is initialized with the application context, while startPush gets the
        // caller's context.
        MTPushManager.getInstance().init(context.getApplicationContext(), isDebug);
        MTPushManager.getInstance().startPush(context);
        PushKit.setChannelOn(context, 5, true);

    }

    public static void turnOffPush(Context context) {

        if (context == null) {
            PushKit.getLogger().error("turnOff5 Context is null");
            return;
        }
        if (!PushKit.isChannelOn(context, 5)) {
            return;
        }
        PushKit.getLogger().debug("MTPush Off");
        MTPushManager.getInstance().stopPush(context);
        PushKit.setChannelOn(context, 5, false);
    }

}
