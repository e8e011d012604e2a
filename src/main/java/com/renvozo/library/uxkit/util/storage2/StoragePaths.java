/*
 * Builds the temp directory path under StorageUtils.rootPath and creates directories through
 * MemoryInfo.
 */
package com.renvozo.library.uxkit.util.storage2;

import com.renvozo.util.StorageUtils;

import java.io.File;

/**
 * Working directories under the app storage root.
 */
public class StoragePaths {

    /** Temporary files shared with the native layer */
    public static final String tempDir = StorageUtils.rootPath + File.separator + ".temp";

    /**
     * tempDir is only a path; pass it here to create the directory before using it.
     */
    public static boolean ensureDirectory(String dir) {
        return MemoryInfo.ensureDirectory(dir);
    }
}
