/*
 * Drives the vivo push channel, numbered by CHANNEL_ID (9), through PushClient. turnOnPush logs
 * the value from b(context) and reports the value from b() to PushKit as the token when it is
 * non-empty. It then initializes PushClient and turns on push with a shared listener that only
 * logs state codes. VIVOReceiver also reports registration ids on channel 9.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.pushkit.PushKit;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

/**
 * vivo推送
 *
 */
public class PushChannel9 {
    /**
     * vivo 推送的 channel_id
     */
    public static final int CHANNEL_ID = 9;

    /**
     * Public, and lazily filled by getListener, which both turnOnPush and turnOffPush use, so one
     * listener is reused across calls.
     */
    public static IPushActionListener listener;

    public static IPushActionListener getListener() {
        if (listener != null) {
            return listener;
        }
        listener = new IPushActionListener() {
            @Override
            public void onStateChanged(int stateCode) {
                PushKit.getLogger().debug("vivo stateChanged=" + stateCode);
            }
        };
        return listener;
    }

    public static void init(Bundle bundle) {
        boolean debug = bundle.getBoolean("debug");
        PushKit.getLogger().debug("vivo Push isDebuggable " + debug);
    }

    public static void turnOnPush(Context context) {
        if (context == null) {
            PushKit.getLogger().error("turnOn9 Context is null");
            return;
        }
        String regId = PushClient.getInstance(context).b(context);
        PushKit.getLogger().debug("vivo Push On : " + regId);
        String token = PushClient.getInstance(context).b();
        // A null or empty token skips the report, but push is still initialized and turned on
        // below.
        if (!TextUtils.isEmpty(token)) {
            PushKit.handleToken(context, token, CHANNEL_ID);
        }
        PushClient.getInstance(context).initialize();
        PushClient.getInstance(context).turnOnPush(getListener());
        PushKit.setChannelOn(context, CHANNEL_ID, true);
    }

    public static void turnOffPush(Context context) {
        if (context == null) {
            PushKit.getLogger().error("turnOff9 Context is null");
            return;
        }
        if (!PushKit.isChannelOn(context, CHANNEL_ID)) {
            return;
        }
        PushKit.getLogger().debug("vivo Push Off");
        PushClient.getInstance(context).turnOffPush(getListener());
        PushKit.setChannelOn(context, CHANNEL_ID, false);
    }
}
