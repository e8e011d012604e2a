/*
 * Reads the device's total RAM through ActivityManager and creates directories on demand.
 */
package com.renvozo.library.uxkit.util.storage2;

import android.app.ActivityManager;
import android.content.Context;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

/**
 * Device memory and directory helpers.
 */
public class MemoryInfo {

    /**
     * @return total RAM of the device in MB, 0 when unknown
     */
    public static int getTotalMemoryMb() {
        ActivityManager am = (ActivityManager) BaseApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Bytes are reduced to MB by integer division, e.g. 4,000,000,000 bytes gives 3814 MB.
        return (int) (info.totalMem / (1024 * 1024));
    }

    /**
     * Creates the directory and its parents if missing.
     */
    public static boolean ensureDirectory(String dir) {
        File file = new File(dir);
        // Returns true when the path already is a directory or mkdirs succeeds, and false when a
        // file sits at the path or creation fails.
        return file.isDirectory() || file.mkdirs();
    }
}
