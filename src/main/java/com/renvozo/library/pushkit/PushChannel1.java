/*
 * Switches the GeTui push channel, numbered 1, on and off through its PushManager singleton and
 * records the state with PushKit.setChannelOn, so turnOffPush acts only after a turnOnPush has
 * marked the channel on.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.renvozo.library.pushkit.gt.GTMessageService;
import com.renvozo.library.pushkit.gt.GTPushService;
import com.renvozo.pushkit.PushKit;

/**
 * 个推
 *
 */
public class PushChannel1 {
    public static void init(Bundle bundle) {
        // getBoolean yields false when the key is absent, and the flag is only logged.
        boolean debug = bundle.getBoolean("debug");
        PushKit.getLogger().debug("GeTui Push isDebuggable " + debug);
    }

    public static void turnOnPush(Context context) {
        if (context == null) {
            PushKit.getLogger().error("turnOn1 Context is null");
            return;
        }
        PushKit.getLogger().debug("GeTui Push On");
        // Initialization and intent-service registration run on every call, before push is turned
        // on.
        PushManager.getInstance().initialize(context, GTPushService.class);
        PushManager.getInstance().registerPushIntentService(context, GTMessageService.class);
        PushManager.getInstance().turnOnPush(context);
        PushKit.setChannelOn(context, 1, true);
    }

    public static void turnOffPush(Context context) {
        if (context == null) {
            PushKit.getLogger().error("turnOff1 Context is null");
            return;
        }
        // A channel that was never turned on, or is already off, is left alone, so repeated off
        // calls make no SDK calls.
        if (!PushKit.isChannelOn(context, 1)) {
            return;
        }
        PushKit.getLogger().debug("GeTui Push Off");
        PushManager.getInstance().turnOffPush(context);
        PushManager.getInstance().stopService(context);
        PushKit.setChannelOn(context, 1, false);
    }
}
