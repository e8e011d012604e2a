/*
 * Returns the storage root from StorageUtils.
 */
package com.renvozo.mtxx.config.path;

import com.renvozo.util.StorageUtils;

/**
 * Data directory handed to the native libraries.
 */
public class AppPaths {

    public static String getDataDir() {
        return StorageUtils.rootPath;
    }
}
