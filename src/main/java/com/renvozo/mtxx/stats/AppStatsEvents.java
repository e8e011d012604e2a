/*
 * Each event is a name-to-number pair; post_process_to_community maps to 1.
 */
package com.renvozo.mtxx.stats;

import java.util.AbstractMap;

/**
 * Camera post-processing event ids.
 */
public final class AppStatsEvents {
    public static final AbstractMap.SimpleEntry<String, Integer> postProcessToCommunity =
            new AbstractMap.SimpleEntry<>("post_process_to_community", 1);
}
