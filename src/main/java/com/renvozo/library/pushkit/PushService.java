package com.renvozo.library.pushkit;

import android.content.Context;

import com.coloros.mcssdk.e.a;
import com.coloros.mcssdk.e.b;
import com.renvozo.pushkit.PushKit;

/**
 * OPPO 推送Service
 *
 */
public class PushService extends com.coloros.mcssdk.PushService {

    @Override
    public void processMessage(Context context, a message) {
        // super runs first; PushKit is initialized with the received context before its logger is
        // used.
        super.processMessage(context, message);
        String content = message.a();
        String rule = message.b();
        PushKit.initContext(context);
        PushKit.getLogger().debug("processMsg[app] " + message.toString() + " content=" + content + " ruel=" + rule);
    }

    @Override
    public void processMessage(Context context, b command) {
        super.processMessage(context, command);
        // The command path switches to the application context before initializing PushKit.
        context = context.getApplicationContext();
        PushKit.initContext(context);
        PushKit.getLogger().debug("processMsg[cmd] " + command.a() + " type=" + command.c() + " respCode=" + command.d() + " content=" + command.b() + " params=" + command.e());
    }
}
