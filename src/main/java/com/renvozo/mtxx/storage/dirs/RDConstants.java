/*
 * Returns the temp directory path held by StoragePaths, read at each call.
 */
package com.renvozo.mtxx.storage.dirs;

import com.renvozo.library.uxkit.util.storage2.StoragePaths;

/**
 * Working directories of the editors.
 */
public class RDConstants {

    public static String getTempDir() {
        return StoragePaths.tempDir;
    }
}
