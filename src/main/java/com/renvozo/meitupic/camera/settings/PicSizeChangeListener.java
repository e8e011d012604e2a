/*
 * Singleton A/B-test listener that, on any option change, recomputes CameraSettings.pictureQuality
 * and applies it as the default of arFaceLiftIntensity. optionName is ignored, so every change
 * triggers the recompute.
 */
package com.renvozo.meitupic.camera.settings;

import com.renvozo.meitupic.framework.abtest.AbTestManager;

final class PicSizeChangeListener implements AbTestManager.AbTestListener {
    /** 单例实例 */
    private static final PicSizeChangeListener INSTANCE = new PicSizeChangeListener();

    private PicSizeChangeListener() {
    }

    /**
     * @return 获取单例实例
     */
    public static AbTestManager.AbTestListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onAbChanged(String optionName) {
        // The field is updated first so that the default set next matches it.
        CameraSettings.pictureQuality = CameraSettings.getDefaultPictureQuality();
        CameraSettings.arFaceLiftIntensity.setDefaultValue(CameraSettings.pictureQuality);
    }
}
