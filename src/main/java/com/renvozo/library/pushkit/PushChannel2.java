/*
 * Drives the Xiaomi push channel, numbered 2. Turning it on either registers with the Mi app id
 * and key from PushKit or reports a stored registration id straight to PushKit, then enables push
 * and flags the channel on. Turning off disables push only when the channel is flagged on, and
 * clearNotification passes straight through to MiPushClient.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.pushkit.PushKit;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 小米推送
 *
 */
public class PushChannel2 {
    public static void init(Bundle bundle) {
        boolean debug = bundle.getBoolean("debug");
        PushKit.getLogger().debug("XiaoMi Push isDebuggable " + debug);
    }

    public static void turnOnPush(Context context) {
        if (context == null) {
            PushKit.getLogger().error("turnOn2 Context is null");
            return;
        }
        // With an empty id, registerPush is called with the configured Mi app id and key; otherwise the
        // stored id is passed on at once as the channel 2 token.
        String regID = MiPushClient.getRegId(context);
        PushKit.getLogger().debug("XiaoMiPush On regId = " + regID);
        // TextUtils.isEmpty treats null and "" alike, so a missing id also leads to registration.
        if (TextUtils.isEmpty(regID)) {
            MiPushClient.registerPush(context, PushKit.getMiAppId(context), PushKit.getMiAppKey(context));
        } else {
            PushKit.handleToken(context, regID, 2);
        }
        // Push is enabled and the on flag is set on both branches, whether or not an id was
        // already stored.
        MiPushClient.enablePush(context);
        PushKit.setChannelOn(context, 2, true);
    }

    public static void turnOffPush(Context context) {
        if (context == null) {
            PushKit.getLogger().error("turnOn2 Context is null");
            return;
        }
        if (!PushKit.isChannelOn(context, 2)) {
            return;
        }
        PushKit.getLogger().debug("XiaoMiPush Off");
        MiPushClient.disablePush(context);
        PushKit.setChannelOn(context, 2, false);
    }

    public static void clearNotification(Context context) {
        PushKit.getLogger().debug("XiaoMiPush clearNotification");
        MiPushClient.clearNotification(context);
    }
}
