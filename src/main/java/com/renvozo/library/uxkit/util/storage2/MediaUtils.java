/*
 * Passes the paths of saved images to StorageUtils so they appear in the gallery.
 */
package com.renvozo.library.uxkit.util.storage2;

import android.content.Context;

import com.renvozo.util.StorageUtils;

/**
 * Makes saved pictures visible in the system gallery.
 */
public class MediaUtils {

    public static void insertImage(String path, Context context) {
        StorageUtils.addToMediaStore(path, context);
    }

    public static void scanFile(String path, Context context) {
        StorageUtils.notifyMediaScanner(path, context);
    }

    /**
     * Runs both the media store insert and the media scanner for one path, in that order.
     */
    public static void addToGallery(String path, Context context) {
        insertImage(path, context);
        scanFile(path, context);
    }
}
