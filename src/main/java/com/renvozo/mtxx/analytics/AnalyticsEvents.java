package com.renvozo.mtxx.analytics;

/**
 * Makeup event ids.
 */
public final class AnalyticsEvents {
    public static final String MAKEUP_FACE_COUNT = "makeup_face_count";
}
