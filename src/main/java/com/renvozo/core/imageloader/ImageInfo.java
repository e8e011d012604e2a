/*
 * ImageFormat chooses PNG or JPEG encoding in MteImageLoader.saveImageToDisk.
 */
package com.renvozo.core.imageloader;

/**
 * Facts about an image file.
 */
public class ImageInfo {

    /** File formats an image can be saved in. */
    public enum ImageFormat {
        JPEG,
        PNG
    }
}
