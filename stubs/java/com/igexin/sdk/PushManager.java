/*
 * Every method is empty in this stub, while Getui's initialize starts its push service.
 */
package com.igexin.sdk;

import android.content.Context;

/**
 * Stands in for the Getui push SDK's PushManager, which no registry serves: it registers nothing,
 * so no client id or message ever arrives.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userPushService) {
    }

    public void registerPushIntentService(Context context, Class<?> userIntentService) {
    }

    public void turnOnPush(Context context) {
    }

    public void turnOffPush(Context context) {
    }

    public void stopService(Context context) {
    }
}
