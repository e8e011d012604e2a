package com.renvozo.webview.utils;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.io.IOException;

/**
 * Where the unpacked H5 modules live: files/H5/&lt;module&gt;/ of the app.
 */
public class MTCommandWebH5Utils {

    public static String getH5ModularPath(String modular) {
        return new File(new File(BaseApplication.getApplication().getFilesDir(), "H5"), modular).getPath();
    }

    /**
     * Returns null when either part is empty.
     */
    public static String getAbsoluteIndexPath(String modular, String relativePath) {
        if (TextUtils.isEmpty(modular) || TextUtils.isEmpty(relativePath)) {
            return null;
        }
        return new File(getH5ModularPath(modular), relativePath).getPath();
    }

    /**
     * Whether path names a file inside the H5 folder, the only place a page may have files saved.
     */
    public static boolean isInH5Folder(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String dir = new File(BaseApplication.getApplication().getFilesDir(), "H5").getCanonicalPath();
            return new File(path).getCanonicalPath().startsWith(dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
