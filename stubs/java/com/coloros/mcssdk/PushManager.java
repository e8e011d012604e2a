/*
 * This stub reports push as unsupported and registers nothing, unlike the OPPO SDK, which
 * registers supported devices.
 */
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;

/**
 * Stands in for the OPPO push SDK's PushManager, which no registry serves: no device supports it,
 * so nothing is registered.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public String getSDKVersion() {
        return null;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
    }

    public void unRegister() {
    }
}
