/*
 * Declares the beauty level option, stored under a fixed preference file and key and limited to
 * the values it lists.
 */
package com.renvozo.meitupic.camera.settings;

import com.renvozo.library.uxkit.util.option.Option;

import java.util.Arrays;

/**
 * Camera beauty settings.
 */
public class BeautyPrefs {

    /** 美颜等级：-1 为无，0 到 6 */
    public static class BeautyLevelPref extends Option<Integer> {
        /**
         * The list passed to Option holds the eight allowed levels, -1 through 6; whether the
         * value is saved depends on persistent.
         */
        public BeautyLevelPref(Integer defaultLevel, boolean persistent) {
            super("ModularCameraPrefs_flavor_MeituCamera", "key_camera_beauty_level", defaultLevel,
                    Arrays.asList(-1, 0, 1, 2, 3, 4, 5, 6), persistent);
        }
    }
}
