/*
 * Two static helpers for the editors: a free-space query forwarded to StorageUtils, and a release
 * that clears the two bitmaps DisplayConfig holds.
 */
package com.mt.mtxx.common;

import com.mt.mtxx.config.DisplayConfig;
import com.renvozo.util.StorageUtils;

/**
 * Storage check of the editors and release of the shared editing images.
 */
public class StorageHelper {

    /**
     * @return free external storage in KB, -1 when there is none
     */
    public static long getAvailableSpace() {
        return StorageUtils.getAvailableSpace();
    }

    /**
     * Drops the images shared between the editors.
     */
    public static void release() {
        // Only the references are cleared; nothing is recycled here, so any other holder of these
        // bitmaps can still use them.
        DisplayConfig.sourceImage = null;
        DisplayConfig.currentImage = null;
    }
}
