/*
 * Supplies MTCamera's configuration choices from the user's stored camera settings: default
 * facing, flash mode, preview ratio, preview size and picture size. Each hook reads global
 * settings such as facing, flash and photoRatio. The preview-size hook also reads and writes size
 * state kept on the CameraSettings owner through its static accessors, so the owner holds the
 * chosen preview size once it returns. That hook receives a picture size that may be null and
 * falls back to 640 x 480 when it is missing or has zero height.
 */
package com.renvozo.app.meitucamera;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.app.meitucamera.controller.album.PreviewSizeController;
import com.renvozo.app.meitucamera.utils.ManufacturerChecker;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.mtxx.global.config.AppSettings;

import java.util.List;

class CameraParameterPolicy extends MTCamera.CameraConfig {
    final CameraSettings owner;

    CameraParameterPolicy(CameraSettings owner) {
        this.owner = owner;
    }

    @Override
    protected MTCamera.Facing configDefaultFacing(boolean hasFront, boolean hasBack) {
        // A stored facing value of 1 selects the front camera; any other value gives BACK, and
        // hasFront and hasBack are not consulted.
        if (com.renvozo.meitupic.camera.settings.CameraSettings.cameraFacing.getIntValue() == 1) {
            return MTCamera.Facing.FRONT;
        }
        return MTCamera.Facing.BACK;
    }

    @Override
    protected MTCamera.FlashMode configFlashMode(@NonNull MTCamera.CameraParams cameraParams) {
        // Flash is forced OFF when the camera activity reports no flash; with no activity this
        // check is skipped and the stored setting decides.
        if (CameraSettings.getCameraActivity(this.owner) != null && !CameraSettings.getCameraActivity(this.owner).isFlashAvailable()) {
            return MTCamera.FlashMode.OFF;
        }
        // On own-brand devices with the front camera selected, the separate front-flash setting
        // applies; every other case uses the general flash setting, both converted through
        // CameraSettings.toFlashMode.
        if (ManufacturerChecker.isOwnBrandDevice() && com.renvozo.meitupic.camera.settings.CameraSettings.cameraFacing.getIntValue() == 1) {
            return CameraSettings.toFlashMode(com.renvozo.meitupic.camera.settings.CameraSettings.frontFlashLight.getStringValue());
        }
        return CameraSettings.toFlashMode(com.renvozo.meitupic.camera.settings.CameraSettings.flashLight.getStringValue());
    }

    @Override
    protected MTCamera.PreviewParams configurePreview(@NonNull MTCamera.PreviewParams defaults) {
        float ratio = com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.getValue().floatValue();
        // The stored ratio is applied to the defaults before super.configurePreview receives the
        // same object.
        CameraSettings.applyPreviewRatio(this.owner, ratio, defaults);
        return super.configurePreview(defaults);
    }

    @Override
    protected MTCamera.PreviewSize configPreviewSize(@NonNull MTCamera.CameraParams cameraParams, @Nullable MTCamera.PictureSize selectedPictureSize) {
        boolean overrideSet = false;
        // Without a usable picture size (null or zero height), 640 x 480 is stored as both the
        // saved and the active preview size, and the size-index check below is skipped.
        if (selectedPictureSize == null || selectedPictureSize.height == 0) {
            CameraSettings.setPreviewSize(this.owner, CameraSettings.setSavedPreviewSize(this.owner, new MTCamera.PreviewSize(640, 480)));
        } else {
            // On this one device model, when the owner's device override is on, a fixed 640 x 480
            // replaces the computed optimal size.
            if ("Lenovo A788t".equals(Build.MODEL) && this.owner.isDevicePreviewOverride()) {
                CameraSettings.setPreviewSize(this.owner, new MTCamera.PreviewSize(640, 480));
                overrideSet = true;
            }
            if (!overrideSet) {
                // Otherwise PreviewSizeController picks from the camera's supported preview sizes
                // for the stored photo ratio.
                CameraSettings.setPreviewSize(this.owner, PreviewSizeController.chooseOptimalSize(com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio, cameraParams.getPreviewSizes()));
            }
            // Whatever was chosen is then recorded as the saved preview size, read back through
            // getPreviewSizeDefault.
            CameraSettings.setSavedPreviewSize(this.owner, CameraSettings.getPreviewSizeDefault(this.owner));
            // A size index of -1 makes the owner's fallback size the preview size instead.
            if (CameraSettings.getSizeIndex(this.owner) == -1) {
                CameraSettings.setPreviewSize(this.owner, CameraSettings.getFallbackSize(this.owner));
            }
        }
        // Sticker support counts only when the activity exists and enables the sticker sub-module.
        boolean stickerEnable = CameraSettings.getCameraActivity(this.owner) != null && CameraSettings.getCameraActivity(this.owner).isSubModuleEnabled(SubModule.CAMERA_STICKER);
        // Preview mode 1 or enabled stickers keep the default preview size as current; otherwise
        // the fallback size becomes current, and that current size is what this method returns.
        CameraSettings.setCurrentSize(this.owner, (CameraSettings.getPreviewMode(this.owner) == 1 || stickerEnable) ? CameraSettings.getPreviewSizeDefault(this.owner) : CameraSettings.getFallbackSize(this.owner));
        // The logged ratio is width over height, e.g. 640 x 480 gives 1.3333334.
        Debug.log("FragmentCamera", " ## preview size: " + CameraSettings.getCurrentPreviewSize(this.owner).width + " x " + CameraSettings.getCurrentPreviewSize(this.owner).height + " ratio: " + (((float) CameraSettings.getCurrentPreviewSize(this.owner).width) / ((float) CameraSettings.getCurrentPreviewSize(this.owner).height)));
        if (AppSettings.isDebugMode()) {
            ToastUtil.show("Model " + Build.MODEL + " size " + CameraSettings.getCurrentPreviewSize(this.owner).width + " x " + CameraSettings.getCurrentPreviewSize(this.owner).height);
        }
        return CameraSettings.getCurrentPreviewSize(this.owner);
    }

    @Override
    protected MTCamera.PictureSize configPictureSize(@NonNull MTCamera.CameraParams cameraParams) {
        List<MTCamera.PictureSize> sizes = cameraParams.getPictureSizes();
        // With no supported picture sizes the method returns null rather than a default size.
        if (sizes == null) {
            return null;
        }
        // Scan from the end of the list for a size matching the selected photo ratio
        MTCamera.PictureSize approximateSize = null;
        // The scan runs from the last entry down and stops at the first match, so the matching
        // entry nearest the end of the list wins.
        int i = sizes.size() - 1;
        while (i >= 0) {
            MTCamera.PictureSize size = sizes.get(i);
            float cameraPreviewRatio = ((float) size.width) / ((float) size.height);
            // The stored ratio is compared exactly as a float; a 16:9 setting accepts a picture
            // whose width over height lies within 0.05 of 1.7777778, e.g. 1920 x 1080.
            if (com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.getValue().floatValue() == 1.7777778f) {
                if (Math.abs(cameraPreviewRatio - 1.7777778f) < 0.05f) {
                    approximateSize = size;
                    break;
                }
            } else if (com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.getValue().floatValue() == 1.7777778f) {
                if (Math.abs(cameraPreviewRatio - 1.7777778f) < 0.05f) {
                    approximateSize = size;
                    break;
                }
            } else if ((com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.getValue().floatValue() == 1.3333334f || com.renvozo.meitupic.camera.settings.CameraSettings.photoRatio.getValue().floatValue() == 1.0f) && Math.abs(cameraPreviewRatio - 1.3333334f) < 0.05f) {
                approximateSize = size;
                break;
            }
            i--;
        }
        if (approximateSize != null) {
            Debug.log("FragmentCamera", "## Setting picture size: " + approximateSize.width + " height: " + approximateSize.height + " rate: " + (((float) approximateSize.width) / ((float) approximateSize.height)));
            return approximateSize;
        }
        // If no entry matches, or the stored ratio is none of 16:9, 4:3 or 1:1, a fixed 640 x 480
        // is returned.
        return new MTCamera.PictureSize(640, 480);
    }
}
