/*
 * Builds the fixed file paths the crop flow uses, each under a photoCrop folder in the
 * application's external files directory. Every call returns the same path, so a new compressed or
 * cropped image overwrites the previous one.
 */
package com.renvozo.library.account.photocrop.cache;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

public class CropPathProvider {
    public static String getCompressedPath() {
        File cropFile = new File(BaseApplication.getApplication().getExternalFilesDir(null), "photoCrop/compressed.jpg");
        if (cropFile != null) {
            return cropFile.getAbsolutePath();
        }
        return "";
    }

    /**
     * Serves the crop activity both as its default output path and as the path it returns to the
     * caller.
     */
    public static String getCropPath() {
        File cropFile = new File(BaseApplication.getApplication().getExternalFilesDir(null), "photoCrop/crop.jpg");
        if (cropFile != null) {
            return cropFile.getAbsolutePath();
        }
        return "";
    }

    public static String getCameraCropPath() {
        File cameraCropFile = new File(BaseApplication.getApplication().getExternalFilesDir(null), "photoCrop/camera_crop.jpg");
        if (cameraCropFile != null) {
            return cameraCropFile.getAbsolutePath();
        }
        return "";
    }
}
