/*
 * Picks camera preview sizes for the selected photo ratio, and clears a pending-size flag when
 * preview starts. chooseOptimalSize first asks getDefaultPreviewSize for a target size. That
 * target depends on ratio, device tier, screen class and the preview-quality setting. It then
 * searches the supported sizes for one whose aspect ratio is within 0.05 of the target, preferring
 * sizes no larger in area than the target. If no ratio matches, it falls back to 640x480 or the
 * largest supported size, whichever has the smaller area.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.RelativeLayout;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.meitucamera.CameraSettings;
import com.renvozo.app.meitucamera.controller.BaseCameraController;
import com.renvozo.app.meitucamera.controller.CameraEventListener;
import com.renvozo.app.meitucamera.event.CameraEvent;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCamera.PreviewSize;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.meitupic.camera.settings.CameraPrefs.PhotoRatioPref;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理预览尺寸的相关业务逻辑
 */
public class PreviewSizeController extends BaseCameraController implements CameraEventListener {
    private boolean sizePending;
    private RelativeLayout topLayout;

    public PreviewSizeController(@NonNull Activity activityReference, SubViewContainer containerView, @NonNull
            CameraSettings cameraSettings) {
        super(activityReference, (OverlayConfig) activityReference, containerView, cameraSettings);
        initTopLayout();
    }

    /**
     * 根据拍照比例从支持的尺寸中选择最合适的预览尺寸
     */
    public static PreviewSize chooseOptimalSize(@NonNull PhotoRatioPref pref, @NonNull List<PreviewSize> sizes) {
        PreviewSize resultSize = null;
        final PreviewSize defaultSize = getDefaultPreviewSize(pref);

        boolean ratioAdapted = false;

        // 先在面积不超过默认尺寸的尺寸中寻找比例接近的
        PreviewSize maxResolution = new PreviewSize(0, 0);
        List<PreviewSize> overAreaResolutions = new ArrayList<>();

        // Scans from the end of the list, so the first within-area size with a close ratio wins
        // and list order decides among several matches. Over-area sizes are set aside; inserting
        // each at index 0 keeps them in the list's own order.
        for (int i = sizes.size() - 1; i >= 0; i--) {
            final PreviewSize availableSize = sizes.get(i);
            if (availableSize.width * availableSize.height > maxResolution.width * maxResolution.height) {
                maxResolution = availableSize;
            }

            // Example: for a 4:3 high-end default of 1440x1080 (area 1555200), a 1920x1080 size is
            // set aside, while 1280x960 has ratio 1.333 and is returned.
            if (availableSize.height * availableSize.width > computeArea(defaultSize)) {
                overAreaResolutions.add(0, sizes.get(i));
                continue;
            }

            final float availableRatio = availableSize.width * 1.0f / availableSize.height;
            final float defaultRatio = defaultSize.width * 1.0f / defaultSize.height;

            if (isRatioClose(availableRatio, defaultRatio)) {
                resultSize = availableSize;
                ratioAdapted = true;
                break;
            }
        }

        if (resultSize != null && ratioAdapted)
            return resultSize;

        // 再在面积超过默认尺寸的尺寸中寻找比例接近的
        PreviewSize maxLowResolution = maxResolution;
        // The second pass also runs from the back, so the over-area size nearest the end of the
        // original list is tried first.
        for (int i = overAreaResolutions.size() - 1; i >= 0; i--) {
            final PreviewSize largerSize = overAreaResolutions.get(i);

            if (largerSize.width * largerSize.height > maxLowResolution.width
                    * maxLowResolution.height) {
                maxLowResolution = largerSize;
            }

            final float largerRatio = largerSize.width * 1.0f / largerSize.height;
            final float defaultRatio = defaultSize.width * 1.0f / defaultSize.height;

            if (isRatioClose(largerRatio, defaultRatio)) {
                resultSize = largerSize;
                ratioAdapted = true;
                break;
            }
        }

        if (resultSize != null && ratioAdapted)
            return resultSize;

        // Only reached when no ratio matched, so both loops ran to the end and maxLowResolution is
        // the largest supported size. Example: if that is 320x240, its area 76800 is below 307200,
        // so it is returned instead of 640x480.
        PreviewSize commonSize;
        if (pref.getValue() == 1.7777778f) {
            commonSize = new PreviewSize(640, 480);
        } else {
            commonSize = new PreviewSize(640, 480);
        }
        // 返回640*480与最大支持尺寸中面积较小者
        if (commonSize.width * commonSize.height > maxLowResolution.width * maxLowResolution.height)
            return maxLowResolution;

        return commonSize;
    }

    /**
     * 根据拍照比例获取默认的预览尺寸
     */
    public static PreviewSize getDefaultPreviewSize(PhotoRatioPref pref) {
        // Ratios are matched by exact float equality, so only 4/3, 1.0, 16/9 and 2 get a size, and
        // any other value yields null. 1:1 shares the 4:3 table. In each table, high-end devices
        // get the larger size when previewQuality is 1.
        float ratio = pref.getValue();
        if (ratio == 4f / 3 || ratio == 1.0f) {
            if (pref.isHighEndDevice()) {
                if (com.renvozo.meitupic.camera.settings.CameraSettings.previewQuality.getValue() == 1) {
                    return new PreviewSize(1440, 1080);
                } else {
                    return new PreviewSize(1280, 960);
                }
            } else {
                return new PreviewSize(800, 600);
            }
        } else if (ratio == 16f / 9) {
            if (pref.isHighEndDevice()) {
                if (com.renvozo.meitupic.camera.settings.CameraSettings.previewQuality.getValue() == 1) {
                    return new PreviewSize(1920, 1080);
                } else {
                    return new PreviewSize(1280, 720);
                }
            } else if (pref.isCompactScreen()) {
                return new PreviewSize(960, 540);
            } else if (pref.isLargeScreen()) {
                return new PreviewSize(864, 480);
            } else {
                return new PreviewSize(1280, 720);
            }
        } else if (ratio == 2f / 1) {
            if (pref.isHighEndDevice()) {
                if (com.renvozo.meitupic.camera.settings.CameraSettings.previewQuality.getValue() == 1) {
                    return new PreviewSize(2160, 1080);
                } else {
                    return new PreviewSize(1920, 960);
                }
            } else if (pref.isLargeScreen()) {
                return new PreviewSize(960, 480);
            } else {
                return new PreviewSize(1080, 540);
            }
        } else {
            return null;
        }
    }

    /**
     * 判断两个比例是否足够接近
     */
    public static boolean isRatioClose(float a, float b) {
        // Example: 16:9 (1.7778) against 5:3 (1.6667) differs by 0.111 and is not close, while
        // 1.3333 against 1.3333 is.
        float diff = Math.abs(a - b);
        return diff < 0.05f;
    }

    /**
     * 计算宽度*高度
     */
    private static int computeArea(MTCamera.Resolution size) {
        return size.width * size.height;
    }

    private void initTopLayout() {
        topLayout = (RelativeLayout) findViewById(CameraResources.IdIds.rlayout_top);
    }

    /**
     * Only AFTER_START_PREVIEW is accepted; onCameraEvent returns false for every other event.
     */
    public boolean shouldHandleEvent(@NonNull CameraEvent event) {
        return event == CameraEvent.AFTER_START_PREVIEW;
    }

    @Override
    public boolean onCameraEvent(@NonNull CameraEvent event) {
        if (!shouldHandleEvent(event))
            return false;

        switch (event) {
            case AFTER_START_PREVIEW:
                sizePending = false;
                break;
        }

        return true;
    }
}
