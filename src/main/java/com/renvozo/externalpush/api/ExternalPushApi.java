/*
 * Logs a push_click analytics event carrying the push's id and task type.
 */
package com.renvozo.externalpush.api;

import com.renvozo.library.analytics.AnalyticsAgent;
import com.renvozo.pushkit.sdk.info.PushInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts an opened push in the analytics.
 */
public class ExternalPushApi {

    public static void handlePushClick(PushInfo pushInfo) {
        Map<String, String> params = new HashMap<>();
        // pushInfo must not be null; both fields are turned into text with String.valueOf before
        // logging.
        params.put("id", String.valueOf(pushInfo.id));
        params.put("task_type", String.valueOf(pushInfo.taskType));
        AnalyticsAgent.logEvent("push_click", params);
    }
}
