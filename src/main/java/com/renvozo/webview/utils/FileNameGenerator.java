/*
 * Builds a timestamp-named JPEG path under the app's external pictures directory, falling back to
 * internal files storage when that directory is unavailable, and creates the directory first.
 */
package com.renvozo.webview.utils;

import android.os.Environment;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

public class FileNameGenerator {

    /**
     * A new file path for a picture a page asks the camera to take.
     */
    public static String generateImageSavePath() {
        File dir = BaseApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = BaseApplication.getApplication().getFilesDir();
        }
        dir.mkdirs();
        // The name uses the current millisecond, so two calls within the same millisecond give the
        // same path.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getPath();
    }
}
