/*
 * Turns a beauty level index into an integer strength for the GL preview by scaling
 * PictureSizeHelper's ratio by 100.
 */
package com.renvozo.meitupic.camera.settings;

/**
 * The camera's beauty setting as the GL preview takes it.
 */
public class BeautyConfig {

    /** The levels kept in CameraSettings.beautyLevel: -1 for none, 0 to 6. */
    public static class Level {

        /** The strength of a level, 0 to 100, by the ratio the shot's beauty mix uses. */
        public static int fromIndex(int index) {
            // Math.round of a float gives an int, so a ratio of 0.456 becomes 45.6 and then 46.
            return Math.round(PictureSizeHelper.levelToRatio(index) * 100);
        }
    }
}
