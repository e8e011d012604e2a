/*
 * Receives callbacks from the GeTui push SDK's intent service and forwards them to PushKit, tagged
 * with CHANNEL_ID 1. The client id is passed on as a token through onTokenReceived, and
 * transmitted payloads go to onMessageReceived. The pid, online-state and command callbacks are
 * only logged. Both forwarding callbacks call PushKit.initContext with the application context
 * first, so PushKit has a context before it handles the data.
 */
package com.renvozo.library.pushkit.gt;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.renvozo.pushkit.PushKit;

public class GTMessageService extends GTIntentService {
    public static final int CHANNEL_ID = 1;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        PushKit.getLogger().log("GeTui onReceiveServicePid=" + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String token) {
        PushKit.initContext(getApplicationContext());
        PushKit.getLogger().log("GeTui onReceiveClientId token=" + token);

        PushKit.onTokenReceived(context, token, CHANNEL_ID);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        PushKit.initContext(getApplicationContext());

        // The payload bytes are decoded with the platform default charset.
        String payload = new String(message.getPayload());
        PushKit.getLogger().log("GeTui onReceiveMessageData pkg=" + message.getPkgName() +
                " token=" + message.getClientId() +
                " msgId=" + message.getMessageId() +
                " payloadId=" + message.getPayloadId() +
                " payload=" + payload);

        PushKit.onMessageReceived(context, payload, CHANNEL_ID, false, true);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        PushKit.getLogger().log("GeTui online=" + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage message) {
        PushKit.getLogger().log("GeTui onReceiveCmd=" + message.getAction());
    }
}
