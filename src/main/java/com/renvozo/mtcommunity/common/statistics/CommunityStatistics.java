/*
 * Eager singleton that only logs: each event becomes one debug line tagged CommunityStatistics,
 * with args printed as JSON text or "null".
 */
package com.renvozo.mtcommunity.common.statistics;

import com.google.gson.JsonObject;
import com.renvozo.library.util.Debug.Debug;

/**
 * Events of the community screens; written to the log.
 */
public class CommunityStatistics {
    private static final CommunityStatistics INSTANCE = new CommunityStatistics();

    public static CommunityStatistics getInstance() {
        return INSTANCE;
    }

    public void logEvent(String eventId, JsonObject args) {
        Debug.d("CommunityStatistics", eventId + " " + args);
    }
}
