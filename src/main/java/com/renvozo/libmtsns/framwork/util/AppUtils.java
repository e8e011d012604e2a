/*
 * Stateless static helpers used by the platforms; none of them keeps anything between calls.
 */
package com.renvozo.libmtsns.framwork.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.renvozo.libmtsns.framwork.platform.ImageData;

import java.io.File;
import java.util.List;

/**
 * Helpers shared by the platforms: install checks, image checks and file attachment.
 */
public class AppUtils {

    /**
     * Returns 1 when the package is installed and 0 when it is not.
     */
    public static int checkPackageInstalled(Context context, String packageName) {
        try {
            // Any failure, including the package-not-found exception, counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isBitmapUsable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static boolean isImageDataUsable(ImageData imageData) {
        // A URL alone is enough, but a recycled bitmap without a URL is not.
        return imageData != null && (isBitmapUsable(imageData.bitmap) || imageData.imageUrl != null);
    }

    public static boolean hasAnyMedia(List<ImageData> images) {
        // A null or empty list returns false; otherwise the first usable entry returns true.
        if (images != null) {
            for (ImageData imageData : images) {
                if (isImageDataUsable(imageData)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Attaches the file as EXTRA_STREAM through the library's file provider and lets the receiving
     * app read it.
     */
    public static void addFileToIntent(Context context, Intent intent, File file) {
        // The authority is the host app's package name plus .mtsns.fileprovider. It must match a
        // FileProvider declared in the host's manifest with a path covering the file, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".mtsns.fileprovider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
