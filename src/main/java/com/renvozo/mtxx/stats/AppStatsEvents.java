package com.renvozo.mtxx.stats;

/**
 * Camera post-processing event ids.
 */
public final class AppStatsEvents {
    public static final String postProcessToCommunity = "post_process_to_community";
}
