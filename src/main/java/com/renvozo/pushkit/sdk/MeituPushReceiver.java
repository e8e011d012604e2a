/*
 * Base receiver that decodes PushKit's in-app broadcasts: it reads the channel extra once, then
 * picks a callback by the intent's action. Subclasses implement the three callbacks, and any
 * action other than PushKit's three is ignored.
 */
package com.renvozo.pushkit.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.pushkit.PushKit;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

/**
 * The app's end of PushKit: PushKit sends each push, click and token as a broadcast inside the app,
 * and this hands it to the matching method.
 */
public abstract class MeituPushReceiver extends BroadcastReceiver {
    protected static final String TAG = "MeituPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read for every action; it is null when PushKit had no PushChannel for the id.
        PushChannel channel = (PushChannel) intent.getSerializableExtra(PushKit.EXTRA_CHANNEL);
        // The constant is compared first, so a null action falls through every branch without
        // throwing.
        if (PushKit.ACTION_TOKEN.equals(intent.getAction())) {
            onReceiveToken(context, intent.getStringExtra(PushKit.EXTRA_TOKEN), channel);
        } else if (PushKit.ACTION_PUSH.equals(intent.getAction())) {
            // The cast matches what PushKit.onMessageReceived puts under push_info.
            onPush(context, (PushInfo) intent.getSerializableExtra(PushKit.EXTRA_PUSH_INFO), channel);
        } else if (PushKit.ACTION_CLICKED.equals(intent.getAction())) {
            onClickedPush(context, (PushInfo) intent.getSerializableExtra(PushKit.EXTRA_PUSH_INFO), channel);
        }
    }

    /**
     * Called for ACTION_PUSH. A PushInfo sent by PushKit is never null, because PushKit skips
     * dispatch when parsing gives null.
     */
    protected abstract void onPush(Context context, PushInfo pushInfo, PushChannel channel);

    /**
     * Called for ACTION_CLICKED, with the same PushInfo rules as onPush.
     */
    protected abstract void onClickedPush(Context context, PushInfo pushInfo, PushChannel channel);

    /**
     * Gets the token exactly as passed to PushKit.onTokenReceived, null included.
     */
    protected abstract void onReceiveToken(Context context, String token, PushChannel channel);
}
