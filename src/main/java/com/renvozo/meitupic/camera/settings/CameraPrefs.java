/*
 * Declares the camera's persisted options as Option subclasses, each fixing a preference file name
 * (or null), a key, a default, a list of allowed values and a final boolean flag passed to Option.
 * The photo-ratio option also samples the device level and screen width once in its constructor,
 * so its screen and high-end flags describe the device at the moment the instance is built. The
 * static isHighEndDevice combines device level, screen width, SDK level and a forced override from
 * AppSettings, and the ratio option copies its result.
 */
package com.renvozo.meitupic.camera.settings;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;

import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.util.DeviceLevelUtils;

import java.util.Arrays;

public class CameraPrefs {

    // 定义所有拍照相关配置项
    /** 照片横纵比 */
    public static class PhotoRatioPref extends Option<Float> {

        private static final String TAG2 = PhotoRatioPref.class.getSimpleName();
        /** 是否为大屏设备 */
        boolean largeScreen = false;
        /** 是否为紧凑屏幕 */
        boolean compactScreen = false;
        /** 是否为高端机 */
        boolean highEndDevice = false;

        public PhotoRatioPref(Float ratio) {
            // Allowed ratios are 4:3, 1:1 and 16:9 stored as floats, and the same literals are
            // compared exactly in getRatioLabel.
            super("ModularCameraPrefs_flavor_MeituCamera", "key_camera_photograph_ratio_new", ratio
                          , Arrays.asList(
                    1.3333334F,
                    1.0F,
                    1.7777778F
            ), true);
            // The device level is read once and reused for both screen checks.
            final int device = DeviceLevelUtils.getDeviceLevel();
            largeScreen = DeviceLevelUtils.isLargeScreenLevel(device);
            // A compact-level device counts as compact whatever its width; otherwise a screen
            // width of 720 or less counts, e.g. 720 gives true and 1080 gives false.
            compactScreen = DeviceLevelUtils.isCompactLevel(device) ?
                    true :
                    DensityUtils.getScreenWidth() <= 720;
            highEndDevice = CameraPrefs.isHighEndDevice();
        }

        @Override
        public void loadFromPreferences(SharedPreferences preferences) {
            // The base load runs first, so the check below sees the persisted value rather than
            // the constructor default.
            super.loadFromPreferences(preferences);
            // 存储的值不在可选范围内时回退为全屏比例
            if (!isValidValue(getValue()))
            {
                updateValue(1.7777778F, false);
            }
        }


        public boolean isLargeScreen() {
            return largeScreen;
        }

        public boolean isCompactScreen() {
            return compactScreen;
        }

        public boolean isHighEndDevice() {
            return highEndDevice;
        }

        public String getRatioLabel() {
            // Exact float equality holds because values come from the same literals as the allowed
            // list: 1.7777778 yields 全屏, 1.3333334 yields 4:3, and anything else, including 1.0,
            // yields 1:1.
            if (getValue().floatValue() == 1.7777778F) {
                return "全屏";
            } else if (getValue().floatValue() == 1.7777778F) {
                return "16:9";
            } else if(getValue().floatValue() == 1.3333334F) {
                return "4:3";
            } else {
                return "1:1";
            }
        }

    }

    /** 预览品质 */
    public static class PreviewQualityPref extends Option<Integer> {
        public PreviewQualityPref(Integer defaultQuality) {
            // 预览品质
            super("ModularCameraPrefs_flavor_MeituCamera", "key_camera_preview_quality",
                    defaultQuality, Arrays.asList(0, 1), true);
        }
    }

    /** 闪光灯 */
    public static class FlashLightPref extends Option<String> {
        /**
         * Unlike the ratio, quality and facing options, this passes a null file name and false for
         * the final flag.
         */
        public FlashLightPref(String defaultFlashMode) {
            // 闪光灯
            super(null, "key_camera_flash_light", defaultFlashMode, Arrays.asList(Camera.Parameters
                    .FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters
                    .FLASH_MODE_ON), false);
        }
    }

    /** 前置闪光灯 */
    public static class FrontFlashPref extends Option<String> {

        /**
         * The front flash offers only off and on, with no auto mode.
         */
        public FrontFlashPref(String defaultFrontFlashMode) {
            // 前置闪光灯
            super(null, "key_camera_meitu_front_flash_light", defaultFrontFlashMode,
                    Arrays.asList(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON), false);
        }
    }

    public static class CameraFacingPref extends Option<Integer> {
        public CameraFacingPref(Integer defaultCameraFacing) {
            // 摄像头位置
            super("ModularCameraPrefs_flavor_MeituCamera", "key_camera_camera_facing", defaultCameraFacing,
                            Arrays.asList(Camera.CameraInfo.CAMERA_FACING_FRONT,
                                    Camera.CameraInfo
                                            .CAMERA_FACING_BACK), true);
        }
    }

    /**
     * 判断是否为高端机器
     *
     * @return 如果为高端机器，返回true。否则返回false。
     */
    public static boolean isHighEndDevice() {
        // All three device conditions must hold unless AppSettings forces high-end, e.g. a
        // high-level device 1080 wide on an API level below M is not high-end.
        return (DeviceLevelUtils.isHighLevel(DeviceLevelUtils.getDeviceLevel())
                && DensityUtils.getScreenWidth() >= 1080
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                || AppSettings.isHighEndForced();
    }

}
