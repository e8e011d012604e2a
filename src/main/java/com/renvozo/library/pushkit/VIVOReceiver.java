/*
 * Receives vivo push callbacks. A notification click hands its skip content to PushKit as a
 * channel 9 click, and a new registration id goes to PushKit as the channel 9 token.
 */
package com.renvozo.library.pushkit;

import android.content.Context;

import com.renvozo.pushkit.PushKit;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * VIVO推送receiver
 *
 */
public class VIVOReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage uPSNotificationMessage) {
        // The click is handled with the application context, while the registration id path passes
        // the given context unchanged.
        context = context.getApplicationContext();
        PushKit.getLogger().debug("vivo onNotificationClicked " + uPSNotificationMessage.getSkipContent());
        PushKit.handleNotificationClick(context, uPSNotificationMessage.getSkipContent(), 9, true, true);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        PushKit.getLogger().debug("vivo onReceiveRegId " + regId);
        PushKit.handleToken(context, regId, 9);
    }
}
