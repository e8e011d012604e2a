/*
 * Receives OPPO SDK messages through the com.coloros.mcssdk.PushService base class. Each override
 * first runs the base handling, then initializes PushKit with a context and logs the message
 * fields. Neither override passes message content to PushKit.
 */
package com.renvozo.library.pushkit;

import android.content.Context;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.renvozo.pushkit.PushKit;

/**
 * OPPO 推送Service
 *
 */
public class PushService extends com.coloros.mcssdk.PushService {

    @Override
    public void processMessage(Context context, AppMessage message) {
        super.processMessage(context, message);
        String content = message.getContent();
        String rule = message.getRule();
        PushKit.initContext(context);
        PushKit.getLogger().debug("processMsg[app] " + message.toString() + " content=" + content + " ruel=" + rule);
    }

    @Override
    public void processMessage(Context context, CommandMessage command) {
        super.processMessage(context, command);
        // Only the command path swaps in the application context before initializing PushKit; the
        // app-message path uses the context it was given.
        context = context.getApplicationContext();
        PushKit.initContext(context);
        PushKit.getLogger().debug("processMsg[cmd] " + command.getCommand() + " type=" + command.getType() + " respCode=" + command.getResponseCode() + " content=" + command.getContent() + " params=" + command.getParams());
    }
}
