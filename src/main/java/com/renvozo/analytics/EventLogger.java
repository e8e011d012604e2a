/*
 * Routes analytics events given as (event name, channel) pairs. Only channel 1 is sent to
 * AnalyticsAgent, with or without a parameter map; other channels are dropped. Every logEvent and
 * onEvent overload funnels into logEventWithParams, and a single-entry map is built only when both
 * key and value are present.
 */
package com.renvozo.analytics;

import com.renvozo.library.analytics.AnalyticsAgent;

import java.util.AbstractMap;
import java.util.HashMap;

public class EventLogger {
    public static void logEvent(AbstractMap.SimpleEntry<String, Integer> analytics,
                                    String key, String value) {
        if (analytics == null) {
            return;
        }
        HashMap<String, String> map = null;

        // If either key or value is null, the event is sent with no parameters rather than a
        // partial entry.
        if (key != null && value != null) {
            map = new HashMap<String, String>();
            map.put(key, value);
        }
        logEventWithParams(analytics, map);
    }

    public static void logEventWithParams(AbstractMap.SimpleEntry<String, Integer> analytics,
                                      HashMap<String, String> eventParams) {
        if (analytics == null) {
            return;
        }
        // For example, ("share_click", 1) is reported, while ("share_click", 2) falls to default
        // and is ignored.
        switch (analytics.getValue()) {
            // 通过 AnalyticsAgent 上报的事件
            case 1:
                if (eventParams != null) {
                    AnalyticsAgent.logEvent(analytics.getKey(), eventParams);
                } else {
                    AnalyticsAgent.logEvent(analytics.getKey());
                }
                break;

            default:
                break;
        }
    }

    public static void onEvent(AbstractMap.SimpleEntry<String, Integer> analytics) {
        logEventWithParams(analytics, (HashMap<String, String>) null);
    }

    public static void onEvent(AbstractMap.SimpleEntry<String, Integer> analytics, String key, String value) {
        logEvent(analytics, key, value);
    }

    /**
     * Despite its name, this overload goes through logEvent, so a null key or value drops the
     * parameter instead of sending it.
     */
    public static void logEventWithParams(AbstractMap.SimpleEntry<String, Integer> analytics, String key, String value) {
        logEvent(analytics, key, value);
    }

}
