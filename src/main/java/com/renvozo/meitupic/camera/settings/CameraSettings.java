/*
 * Holds the app-wide camera option instances as static fields, built when the class first loads,
 * with several defaults taken from the A/B test state at that moment. The static initializer
 * registers PicSizeChangeListener, which recomputes pictureQuality on any A/B change and pushes it
 * as the new default of arFaceLiftIntensity. Static fields initialize top to bottom, so
 * defaultRatio must stay above photoRatio and pictureQuality above arFaceLiftIntensity.
 */
package com.renvozo.meitupic.camera.settings;

import android.hardware.Camera;
import android.support.v4.util.Pair;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.meitupic.framework.abtest.AbTestOptions;
import com.renvozo.meitupic.camera.settings.CameraPrefs.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class CameraSettings {
    public static final Option userName = new Option<>("ModularCameraPrefs_flavor_MeituCamera", "camera_user_name", "", Collections.singletonList(""), false);
    public static final Option addWatermarkForAr = new Option<>("ModularCameraPrefs_flavor_MeituCamera", "add_presented_watermark_for_ar", Option.TRUE, true);
    public static final Option saveOriginalPicture = new Option<>("ModularCameraPrefs_flavor_MeituCamera", "key_camera_save_original_picture", Boolean.FALSE);
    public static final Option shutterSound = new Option<>("ModularCameraPrefs_flavor_MeituCamera", "key_camera_shutter_sound", Option.TRUE);

    /**
     * A/B-enabled builds default to 4:3, others to 16:9; this is read only once, at class load.
     */
    private static float defaultRatio = AbTestManager.isAbTestEnabled() ? 1.3333334F : 1.7777778F;

    /* default camera settings */
    public static final PhotoRatioPref photoRatio = new PhotoRatioPref(defaultRatio);                //照片比例组件默认值
    public static final PreviewQualityPref previewQuality = new PreviewQualityPref(0); // 预览质量
    /**
     * The two-argument constructor is used here, with no file name and no allowed list.
     */
    public static final Option highPreviewQualityWarning = new Option<Boolean>("high_preview_quality_warning", false);

    public static final FlashLightPref flashLight = new FlashLightPref(Camera.Parameters.FLASH_MODE_OFF);
    public static final FrontFlashPref frontFlashLight = new FrontFlashPref(Camera.Parameters.FLASH_MODE_OFF);
    public static final CameraFacingPref cameraFacing = new CameraFacingPref(Camera.CameraInfo.CAMERA_FACING_FRONT);
    public static final BeautyPrefs.BeautyLevelPref beautyLevel = new BeautyPrefs.BeautyLevelPref(3, true);
    public static final Option beautyShape = new Option<>("ModularCameraPrefs_flavor_MeituCamera", "key_camera_image_process_beauty_shape", Option.TRUE);
    public static final Option removeAcne = new Option<>("ModularCameraPrefs_flavor_MeituCamera", "key_camera_image_process_remove_acne", Option.TRUE);

    /**
     * The allowed list holds only the default pair, so the default is the sole listed value.
     */
    public static final Option filterId = new Option<>("ModularCameraPrefs_flavor_MeituCamera", "key_camera_image_process_filter_id", Pair.create(2002100L, 2002100723L)
            , Collections.singletonList(Pair.create(2002100L, 2002100723L)), true);

    /**
     * Package-private and non-final so that PicSizeChangeListener can overwrite it after an A/B
     * change.
     */
    static int pictureQuality = getDefaultPictureQuality();
    /**
     * Both the default and the single allowed value come from pictureQuality at load time, e.g. 35
     * when only optionB is enabled; the listener later changes the default but not this list.
     */
    public static final Option arFaceLiftIntensity = new Option<>("ModularCameraPrefs_flavor_MeituCamera", "key_camera_image_process_ar_face_lift_intensity", pictureQuality, Collections.singletonList(pictureQuality), true);

    static {
        // Registered after arFaceLiftIntensity has been initialized, so a callback never finds
        // that field unset.
        AbTestManager.addListener(PicSizeChangeListener.getInstance());
    }

    public static final Option autoTouchToPhotograph = new Option<>("ModularCameraPrefs_flavor_MeituCamera", "key_camera_auto_touch_to_photograph", Option.FALSE, true);
    /**
     * The delay choices are 0, 3 and 6, with 0 as the default.
     */
    public static final Option delayPhotograph = new Option<Integer>("ModularCameraPrefs_flavor_MeituCamera", "key_camera_delay_photograph", 0, Arrays.asList(0, 3, 6), true);
    public static final Option zoomValue = new Option<Integer>("ModularCameraPrefs_flavor_MeituCamera", "key_camera_zoom_value", 0, new ArrayList<Integer>(Collections.singletonList(1)), Option.FALSE);

    public static final Option showSmartStickerTips = new Option<>("ModularCameraPrefs_flavor_MeituCamera", "key_camera_show_smart_sticker_tips", Option.TRUE);             //智能贴纸提示
    public static final Option saveDeployedVideoAndPictures = new Option<>("ModularCameraPrefs_flavor_MeituCamera", "key_camera_save_deployed_video_and_pictures", Option.TRUE);

    public static boolean enabled = false;


    /**
     * Always returns false, so the ratio is never reported as locked.
     */
    public static boolean isRatioLocked() {
        return false;
    }

    /**
     * Options are checked in the order A, B, C and the first enabled one wins, e.g. A and B both
     * enabled gives 20. With none enabled the result is also 50.
     */
    public static int getDefaultPictureQuality() {
        if (AbTestManager.isAbEnabled(BaseApplication.getApplication(), AbTestOptions.optionA)) {
            return 20;
        } else if (AbTestManager.isAbEnabled(BaseApplication.getApplication(), AbTestOptions.optionB)) {
            return 35;
        } else if (AbTestManager.isAbEnabled(BaseApplication.getApplication(), AbTestOptions.optionC)) {
            return 50;
        }
        return 50;
    }
}
