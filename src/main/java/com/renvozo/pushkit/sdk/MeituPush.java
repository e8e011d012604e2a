/*
 * Notification actions the app takes through PushKit's stored context, which PushKit.init or
 * initContext must have set first.
 */
package com.renvozo.pushkit.sdk;

import android.support.v4.app.NotificationManagerCompat;

import com.renvozo.library.pushkit.PushChannel2;
import com.renvozo.pushkit.PushKit;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

/**
 * What the app asks of PushKit once a push is open.
 */
public class MeituPush {

    /**
     * Removes the pushes shown in the notification bar, the Xiaomi service's own ones included.
     */
    public static void clearNotification() {
        // The service's own clearing runs only when its flag is on in the pushkit preferences.
        // PushChannel2 is called directly here, not by reflection.
        if (PushKit.isChannelOn(PushKit.getContext(), PushChannel.XIAO_MI.getPushChannelId())) {
            PushChannel2.clearNotification(PushKit.getContext());
        }
        // Then every notification this app posted is cancelled, whichever channel showed it.
        NotificationManagerCompat.from(PushKit.getContext()).cancelAll();
    }

    public static void requestMsgClick(PushInfo pushInfo, PushChannel channel) {
        // Only logs, and only with debug on; a null pushInfo is logged as null.
        PushKit.getLogger().debug("push clicked id=" + (pushInfo == null ? null : pushInfo.id) + " channel=" + channel);
    }
}
