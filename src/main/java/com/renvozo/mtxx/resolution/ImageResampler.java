/*
 * getOutputSize narrows the table size from getMaxSize by the caller's long-side maximum and, when
 * a path was given, by the picture's long side, which it reads from the file header on every call;
 * all settings are fixed at construction.
 */
package com.renvozo.mtxx.resolution;

import android.graphics.BitmapFactory;

/**
 * Output size of a saved picture: the size allowed by the quality setting (lowered on low-memory
 * devices), never more than the given maximum, and never more than the picture itself.
 */
public class ImageResampler {

    /** Long side allowed by each quality level (PicQualityEnum order) */
    private static final int[] QUALITY_SIZES = {1280, 1800, 2448, 3265};
    /** Long side allowed on devices of the lowest memory level */
    private static final int LOW_MEMORY_SIZE = 1800;

    /**
     * Larger of the two maxima, so the limit applies to the long side in either orientation.
     */
    private final int maxLength;
    private final int quality;
    private final int memoryLevel;
    private final String imagePath;

    public ImageResampler(int maxWidth, int maxHeight, int quality, int memoryLevel) {
        this(maxWidth, maxHeight, quality, memoryLevel, null);
    }

    public ImageResampler(int maxWidth, int maxHeight, int quality, String imagePath) {
        // Memory level 2 is used here, so the low-memory cap stays off.
        this(maxWidth, maxHeight, quality, 2, imagePath);
    }

    private ImageResampler(int maxWidth, int maxHeight, int quality, int memoryLevel, String imagePath) {
        this.maxLength = Math.max(maxWidth, maxHeight);
        this.quality = quality;
        this.memoryLevel = memoryLevel;
        this.imagePath = imagePath;
    }

    public int getMaxSize() {
        // An out-of-range quality clamps to the ends of the table: -1 gives 1280 and 9 gives 3265.
        int size = QUALITY_SIZES[Math.max(0, Math.min(quality, QUALITY_SIZES.length - 1))];
        return memoryLevel == 0 ? Math.min(size, LOW_MEMORY_SIZE) : size;
    }

    /**
     * @return long side of the output picture
     */
    public int getOutputSize() {
        int size = Math.min(getMaxSize(), maxLength);
        if (imagePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int imageLength = Math.max(options.outWidth, options.outHeight);
            // A failed header read gives no positive size, so the limit stands; e.g. a limit of
            // 2448 and a 1500x1000 picture give 1500.
            if (imageLength > 0) {
                size = Math.min(size, imageLength);
            }
        }
        return size;
    }
}
