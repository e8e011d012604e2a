/*
 * Handles push SDK receiver callbacks and feeds tokens and message payloads to PushKit under
 * CHANNEL_ID 6. Notification taps arrive through onEvent, which clears the tapped notification and
 * pulls the payload out of a JSON array. Pass-through messages arrive as raw bytes in onPushMsg.
 * Both paths call onMessageReceived, and the first flag is true only for taps. onToken forwards
 * the token, and onPushState only logs.
 */
package com.renvozo.library.pushkit.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.renvozo.pushkit.PushKit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPushReceiver extends PushReceiver {
    public static final int CHANNEL_ID = 6;

    @Override
    public void onEvent(final Context ctx, final Event event, Bundle extras) {
        PushKit.getLogger().log("onEvent " + event.name() + "  extras " + extras);

        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // An id of 0 is the default when the extra is missing, so no notification is cancelled
            // in that case.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (notifyId != 0) {
                // 清除通知栏
                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }

            // Only the payload field of the first array element is read, so [{"payload":"abc"}]
            // yields "abc". A parse failure leaves payload empty, and then nothing is forwarded.
            String pushMsg = extras.getString("pushMsg");
            String payload = "";
            try {
                JSONArray array = new JSONArray(pushMsg);
                JSONObject jo = array.getJSONObject(0);
                payload = jo.getString("payload");
            } catch (JSONException e) {
                PushKit.getLogger().log("onEvent" + CHANNEL_ID, e);
            }

            if (!TextUtils.isEmpty(payload)) {
                PushKit.onMessageReceived(ctx, payload, CHANNEL_ID, true, true);
            }
        }
        // The base class handling runs for every event, after any tap has been processed.
        super.onEvent(ctx, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        String payload = null;
        try {
            payload = new String(msg, "UTF-8");
        } catch (Exception e) {
            PushKit.getLogger().log("onPushMsg" + CHANNEL_ID, e);
        }
        // A decode failure leaves payload null, so the message is dropped here; both exits return
        // false.
        if (TextUtils.isEmpty(payload)) {
            return false;
        }

        PushKit.getLogger().log("onPushMsg" + CHANNEL_ID + " " + payload);

        PushKit.onMessageReceived(context, payload, CHANNEL_ID, false, true);
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            String text = "Connected";
            if (!pushState) {
                text = "Disconnected";
            }
            PushKit.getLogger().log("onPushState " + text);
        } catch (Exception e) {
            PushKit.getLogger().log("onPushState " + CHANNEL_ID, e);
        }
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "huawei onToken successful" +
                ", token=" + token +
                " belongId=" + belongId;

        PushKit.getLogger().log(content);

        PushKit.onTokenReceived(context, token, CHANNEL_ID);
    }
}
