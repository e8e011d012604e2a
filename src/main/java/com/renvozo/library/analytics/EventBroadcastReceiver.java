/*
 * Listens for local broadcasts with the event-post action and turns each valid one into an
 * AnalyticsAgent.logEvent call. init creates a single instance on the ThreadManager thread, and
 * its constructor registers it with the app's LocalBroadcastManager. onReceive reads id, type and
 * params from the extras and drops the broadcast when the extras are missing, the id is empty or
 * the type is out of range.
 */
package com.renvozo.library.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.library.analytics.thread.ThreadManager;

import java.io.Serializable;
import java.util.Map;

/**
 * 接收事件的广播，该广播使用LocalReceiver，只能用于同一个app
 */

public class EventBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set only inside the posted runnable, and non-null once registration has been done.
     */
    private static EventBroadcastReceiver instance;

    private EventBroadcastReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvozo.library.analytics.ACTION_EVENT_POST");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        Log.v("AnalyticsBroadcast", "Initialization completed!");
    }

    /**
     * Returns at once when already initialized, and keeps only the application context for the
     * posted registration.
     */
    public static void init(Context context) {
        if (EventBroadcastReceiver.instance != null)
            return;

        final Context appContext = context.getApplicationContext();
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Checked again because several init calls can post runnables before the first one
                // has set the field.
                if (EventBroadcastReceiver.instance == null) {
                    EventBroadcastReceiver.instance = new EventBroadcastReceiver(appContext);
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.renvozo.library.analytics.ACTION_EVENT_POST".equals(action))
            return;

        String eventId = null;
        int eventType = -1;
        Map<String, String> params = null;

        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;

        eventId = bundle.getString("KEY_LOG_EVENT_ID", null);
        if (TextUtils.isEmpty(eventId))
            return;

        eventType = bundle.getInt("KEY_LOG_EVENT_TYPE", -1);
        // Types 1 to 4 map to EventType by declaration order, so 2 gives values()[1], which is
        // DEBUG; 0, 5 or a missing int (-1) drops the broadcast.
        if (eventType < 1 || eventType > 4)
            return;

        Serializable serializable = bundle.getSerializable("KEY_LOG_EVENT_PARAMS");
        // Params are optional: a missing value, a non-Map or a map with non-String entries is
        // logged as null rather than dropping the event.
        if (serializable != null && serializable instanceof Map) {
            try {
                params = (Map<String, String>) serializable;
                // Only maps whose keys and values are all strings are accepted
                for (Map.Entry<?, ?> entry : params.entrySet()) {
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    if (!String.class.isInstance(key) || !String.class.isInstance(value)) {
                        params = null;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                params = null;
            }
        }
        EventType type = EventType.values()[eventType - 1];
        Log.v("AnalyticsBroadcast", "Receive log event:" + eventId + " type:" + type + " params:" + params);
        AnalyticsAgent.logEvent(eventId, type, params);
    }
}
