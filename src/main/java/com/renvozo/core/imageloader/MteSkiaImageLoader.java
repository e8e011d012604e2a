/*
 * Gives callers that keep a loader object the same loading and saving as the static MteImageLoader
 * methods, forwarding every argument unchanged and returning each result as it is.
 */
package com.renvozo.core.imageloader;

import com.renvozo.core.types.NativeBitmap;

/**
 * Image loader object used where a loader instance is kept; it loads and saves like
 * {@link MteImageLoader}.
 */
public class MteSkiaImageLoader {

    public NativeBitmap loadImageFromFileToNativeBitmap(String path, int maxLength, boolean allowOrientation, boolean mirror) {
        return MteImageLoader.loadImageFromFileToNativeBitmap(path, maxLength, allowOrientation, mirror);
    }

    public boolean saveImageToDisk(NativeBitmap bitmap, String path, int quality) {
        return MteImageLoader.saveImageToDisk(bitmap, path, quality);
    }
}
