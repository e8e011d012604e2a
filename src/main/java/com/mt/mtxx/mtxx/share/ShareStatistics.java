/*
 * Adds one entry to the given map, and only when the flag is 3; any other flag leaves the map
 * unchanged.
 */
package com.mt.mtxx.mtxx.share;

import java.util.Map;

/**
 * Adds where a share started from to a share event's parameters.
 */
public class ShareStatistics {

    /**
     * @param shareFlag the share's source: 3 is the camera's result page
     */
    public static void putShareFlag(Map<String, String> params, int shareFlag) {
        if (shareFlag == 3) {
            params.put("功能", "AR相机");
        }
    }
}
