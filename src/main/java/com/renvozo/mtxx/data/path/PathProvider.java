/*
 * Returns the same storage root as AppPaths.
 */
package com.renvozo.mtxx.data.path;

import com.renvozo.util.StorageUtils;

/**
 * Root of the app's storage.
 */
public class PathProvider {

    public static String getRootPath() {
        return StorageUtils.rootPath;
    }
}
