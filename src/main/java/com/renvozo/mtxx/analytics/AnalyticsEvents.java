/*
 * Holds one makeup event as a name paired with the integer 1.
 */
package com.renvozo.mtxx.analytics;

import java.util.AbstractMap;

/**
 * Makeup event ids.
 */
public final class AnalyticsEvents {
    public static final AbstractMap.SimpleEntry<String, Integer> MAKEUP_FACE_COUNT = new AbstractMap.SimpleEntry<>("makeup_face_count", 1);
}
