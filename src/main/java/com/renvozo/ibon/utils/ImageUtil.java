/*
 * Asks MediaScannerConnection to scan one path with no MIME type and no completion callback, so
 * the call does not wait for the scan.
 */
package com.renvozo.ibon.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Media store helpers for saved pictures.
 */
public class ImageUtil {

    /**
     * Has the media scanner index a picture just written, new or replaced, so galleries show it.
     */
    public static void flushPhoto(String path, Context context, boolean isFileExisted) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
