/*
 * Drives the OPPO push channel, numbered by CHANNEL_ID (8), on devices where
 * PushManager.isSupportPush is true; elsewhere both switches do nothing. turnOnPush reads the app
 * key and secret from PushKit config and posts registration to the main looper. There a single
 * shared PushCallback is created and passed to register. The callback forwards the id from
 * onRegister to PushKit as the channel token and only logs notification-status and unregister
 * results; the other callbacks are empty.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.renvozo.pushkit.PushKit;

import java.util.List;

/**
 * OPPO推送
 *
 */
public class PushChannel8 {
    /**
     * OPPO 设备渠道id
     */
    public static final int CHANNEL_ID = 8;


    public static void init(Bundle bundle) {
        boolean debug = bundle.getBoolean("debug");
        PushKit.getLogger().debug("OPPO Push isDebuggable " + debug);
    }

    /**
     * context is final because both the posted Runnable and the callback capture it.
     */
    public static void turnOnPush(final Context context) {
        if (context == null) {
            PushKit.getLogger().error("turnOn8 Context is null");
            return;
        }
        boolean isSupport = PushManager.isSupportPush(context);
        PushKit.getLogger().debug("OPPO Push On:" + isSupport + " " + PushManager.getInstance().getSDKVersion());
        if (isSupport) {
            {
                // Key and secret are read on the calling thread, before posting, and captured by
                // the Runnable.
                final String appKey = PushKit.getConfigString(context, "OPPO_APP_KEY");
                final String appSecret = PushKit.getConfigString(context, "OPPO_APP_SECRET");
                // registration is posted to the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initCallback(context);
                        try {
                            PushManager.getInstance().register(context, appKey, appSecret, pushCallback);
                        } catch (SecurityException e) {
                            PushKit.getLogger().debugException("oppo register", e);
                        }
                    }
                });
                // The on flag is set right after posting, so it is already true before the posted
                // registration has run or succeeded.
                PushKit.setChannelOn(context, CHANNEL_ID, true);
            }
        }
    }

    /**
     * Built once by initCallback and then shared; it stays null until the first posted
     * registration runs.
     */
    private static PushCallback pushCallback;

    private static void initCallback(final Context context) {
        // Because of this early return, the callback keeps the context from the first call. Later
        // turnOnPush calls with other contexts still report tokens through that first context.
        if (pushCallback != null) {
            return;
        }
        pushCallback = new PushCallback() {
            @Override
            public void onGetPushStatus(int code, int status) {

            }

            @Override
            public void onGetNotificationStatus(int code, int status) {
                PushKit.getLogger().debug("OPPO onGetNotificationStatus code=" + code + " status=" + status);
            }

            @Override
            public void onRegister(int code, String id) {
                PushKit.getLogger().debug("OPPO onRegister code=" + code + " id=" + id);
                // The id is passed on whatever the code is; the code is only logged.
                PushKit.handleToken(context, id, CHANNEL_ID);
            }

            @Override
            public void onUnRegister(int code) {
                PushKit.getLogger().debug("OPPO onUnregister " + code);
            }

            @Override
            public void onSetPushTime(int code, String pushTime) {

            }

            @Override
            public void onSetUserAccounts(int code, List<SubscribeResult> list) {

            }

            @Override
            public void onGetUserAccounts(int code, List<SubscribeResult> list) {

            }

            @Override
            public void onSetTags(int code, List<SubscribeResult> list) {

            }

            @Override
            public void onGetTags(int code, List<SubscribeResult> list) {

            }

            @Override
            public void onUnsetUserAccounts(int code, List<SubscribeResult> list) {

            }

            @Override
            public void onUnsetTags(int code, List<SubscribeResult> list) {

            }

            @Override
            public void onSetAliases(int code, List<SubscribeResult> list) {

            }

            @Override
            public void onUnsetAliases(int code, List<SubscribeResult> list) {

            }

            @Override
            public void onGetAliases(int code, List<SubscribeResult> list) {

            }
        };
    }

    public static void turnOffPush(Context context) {
        if (context == null) {
            PushKit.getLogger().error("turnOff8 Context is null");
            return;
        }
        // An unsupported device returns here, before the on flag is checked or cleared.
        if (!PushManager.isSupportPush(context)) {
            return;
        }
        if (!PushKit.isChannelOn(context, CHANNEL_ID)) {
            return;
        }
        PushKit.getLogger().debug("OPPO Push Off");
        PushManager.getInstance().unRegister();
        PushKit.setChannelOn(context, CHANNEL_ID, false);
    }

}
