/*
 * Gives the directory finished pictures are written to and the temporary working directory.
 */
package com.renvozo.mtxx.config.app;

import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.library.application.BaseApplication;

/**
 * Where shared pictures are written (the camera directory) and where they are prepared.
 */
public class StoragePaths {

    public static String getOutputDirectory() {
        // AppSettings returns the saved camera_directory or, without one, Camera under the public
        // DCIM directory.
        return AppSettings.getInstance().getCameraDirectory(BaseApplication.getApplication());
    }

    public static String getWorkDirectory() {
        // Written out in full because the library class has the same simple name as this one.
        return com.renvozo.library.uxkit.util.storage2.StoragePaths.tempDir;
    }
}
