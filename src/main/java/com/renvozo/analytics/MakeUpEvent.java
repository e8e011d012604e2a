/*
 * Static forwarders to EventLogger: each event is a string paired with an integer, passed on
 * either with a key and value or alone.
 */
package com.renvozo.analytics;

import java.util.AbstractMap;

/**
 * Events of the effect (filter) lists, such as a filter shown, hidden or re-sorted by the user;
 * logged through {@link EventLogger}.
 */
public class MakeUpEvent {

    public static void onMakeUpEvent(AbstractMap.SimpleEntry<String, Integer> event, String key, String value) {
        EventLogger.logEvent(event, key, value);
    }

    public static void onEvent(AbstractMap.SimpleEntry<String, Integer> event) {
        EventLogger.onEvent(event);
    }
}
