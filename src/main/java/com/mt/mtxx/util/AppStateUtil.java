/*
 * Two static helpers: free space from StorageUtils.getAvailableSize, and a reset that clears
 * ImageHolder.currentImage, the picture BeautyMainActivity sets before opening an editor.
 */
package com.mt.mtxx.util;

import com.renvozo.util.StorageUtils;

/**
 * Storage check of the beauty editors and release of their shared picture.
 */
public class AppStateUtil {

    /**
     * @return free external storage in KB, -1 when there is none
     */
    public static long getAvailableStorage() {
        return StorageUtils.getAvailableSize();
    }

    /**
     * Called when an editor opened without a picture: drops the shared picture state.
     */
    public static void handleMissingImage() {
        ImageHolder.currentImage = null;
    }
}
