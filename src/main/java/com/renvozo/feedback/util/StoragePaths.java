/*
 * Builds fixed directory strings once, at class load, from the app storage root.
 */
package com.renvozo.feedback.util;

import android.os.Environment;

import com.renvozo.mtxx.storage.path.AppStorage;

/**
 * 公共应用私有路径
 */
public class StoragePaths {
    private static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String rootDir = AppStorage.getRootPath();
    public static final String tempDir = rootDir + "/.temp";

    public static final String thumbDir = rootDir + "/.thumb/";
    /**
     * Nested under tempDir, giving rootDir + "/.temp/.download/"; like thumbDir it ends with a
     * slash, while tempDir does not.
     */
    public static final String downloadDir = tempDir + "/.download/";
}
