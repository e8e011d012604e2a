/*
 * Bridges push SDK receiver callbacks to PushKit under CHANNEL_ID 2. Notification clicks and
 * pass-through messages forward their content through onMessageReceived, and the first flag is
 * true only for clicks. Arrivals and register results are only logged. Registration tokens come
 * from command results and are kept in mRegId.
 */
package com.renvozo.library.pushkit.xiaomi;

import android.content.Context;

import com.renvozo.pushkit.PushKit;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiMessageReceiver extends PushMessageReceiver {
    public static final int CHANNEL_ID = 2;
    /**
     * Set only by a successful register command; it stays null until then.
     */
    private String mRegId;

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String content = message.getContent();
        PushKit.getLogger().log("onNotificationMessageClicked " + content);
        PushKit.onMessageReceived(context, content, CHANNEL_ID, true, true);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        String content = message.getContent();
        PushKit.getLogger().log("onNotificationMessageArrived " + content);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PushKit.getLogger().log("onReceivePassThroughMessage " + message.getContent());

        PushKit.onMessageReceived(context, message.getContent(), CHANNEL_ID, false, true);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The token is the first command argument, or null when there are no arguments.
        String token = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = token;
            }
        }

        // This runs for every command, not just register. A failed or unrelated command therefore
        // reports the last stored id, or null.
        PushKit.onTokenReceived(context, mRegId, CHANNEL_ID);
        PushKit.getLogger().log("onCommandResult=" + message.getCommand() +
                " resultCode=" + message.getResultCode() +
                " token=" + mRegId);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        PushKit.getLogger().log("onReceiveRegisterResult-- ResultCode" + message.getResultCode() + " reason " + message.getReason());
    }
}
