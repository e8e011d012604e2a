/*
 * Returns StorageUtils' root path field, read at each call.
 */
package com.renvozo.mtxx.storage.path;

import com.renvozo.util.StorageUtils;

/**
 * Root of the app's storage.
 */
public class AppStorage {

    public static String getRootPath() {
        return StorageUtils.rootPath;
    }
}
