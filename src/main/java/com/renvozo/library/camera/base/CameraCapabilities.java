/*
 * Describes one camera for the camera library. It combines fixed facts from CameraInfo (id, sensor
 * orientation, facing) with capabilities read from the first Parameters passed to
 * updateParameters. It also keeps the current choices (flash, focus, sizes, aspect ratio, zoom,
 * rotation, display orientation), which setters change and clearSelection resets. The capability
 * lists are filled once: supported modes pass through the compat filters, and sizes are filtered
 * and then sorted smallest area first. The derived flags are computed only after the lists and
 * counts they depend on have been loaded.
 */
package com.renvozo.library.camera.base;

import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.compat.FlashModeFilter;
import com.renvozo.library.camera.compat.FocusModeFilter;
import com.renvozo.library.camera.compat.PictureSizeFilter;
import com.renvozo.library.camera.compat.PreviewSizeFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraCapabilities implements MTCamera.CameraParams {
    private boolean flashSupported;
    private boolean zoomSupported;
    private boolean focusSupported;
    private boolean meteringSupported;

    private int maxFocusAreas;
    private int maxMeteringAreas;

    private String cameraId;
    private int orientation;
    private MTCamera.Facing facing;

    /**
     * Current zoom step set through setZoom; clearSelection resets it to 0. maxZoom stays 0 unless
     * loadZoom finds zoom supported.
     */
    private int zoom;
    private int maxZoom;
    private int maxExposureCompensation;
    private int minExposureCompensation;
    /**
     * True when either exposure compensation bound is nonzero; see updateExposureSupported.
     */
    private boolean exposureCompensationSupported;

    private List<MTCamera.PreviewSize> previewSizes = new ArrayList<>();
    private List<MTCamera.PictureSize> pictureSizes = new ArrayList<>();
    private List<MTCamera.FocusMode> focusModes = new ArrayList<>();
    private List<MTCamera.FlashMode> flashModes = new ArrayList<>();

    /**
     * Null until the first updateParameters call, and used there as the marker that the capability
     * lists have already been loaded.
     */
    private Parameters parameters;

    private boolean videoStabilizationSupported;

    // These change with configuration changes

    @Nullable
    private MTCamera.FlashMode flashMode;

    @Nullable
    private MTCamera.FocusMode focusMode;

    @Nullable
    private MTCamera.AspectRatio aspectRatio;

    @Nullable
    private MTCamera.PreviewSize previewSize;

    @Nullable
    private MTCamera.PictureSize pictureSize;

    private int rotation;
    private int displayOrientation;

    /**
     * The numeric id is kept as a string, so camera 1 reports "1". Only orientation and facing
     * come from info here; everything else waits for updateParameters.
     */
    public CameraCapabilities(int cameraId, CameraInfo info) {
        this.cameraId = String.valueOf(cameraId);

        readCameraInfo(info);
        parseFacing(info);
    }

    public void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    /**
     * Any facing value other than front or back is reported as EXTERNAL.
     */
    private void parseFacing(CameraInfo info) {
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            facing = MTCamera.Facing.FRONT;
        } else if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
            facing = MTCamera.Facing.BACK;
        } else {
            facing = MTCamera.Facing.EXTERNAL;
        }
    }

    private void readCameraInfo(CameraInfo info) {
        this.orientation = info.orientation;
    }

    /**
     * The load order matters: focus modes and the focus area count must be read before
     * updateFocusSupported, metering areas before updateMeteringSupported, flash modes before
     * updateFlashSupported, and exposure bounds before updateExposureSupported. Only the first
     * call loads anything, and each list loader also skips a list that is already filled.
     */
    void updateParameters(Parameters parameters) {
        if (this.parameters == null) {
            loadPreviewSizes(parameters);
            loadPictureSizes(parameters);

            loadFocusModes(parameters);
            loadMaxFocusAreas(parameters);
            loadMaxMeteringAreas(parameters);
            updateFocusSupported();
            updateMeteringSupported();
            loadFlashModes(parameters);
            updateFlashSupported();

            // Exposure
            loadExposureCompensation(parameters);
            updateExposureSupported();

            loadZoom(parameters);

            loadFocusMode(parameters);
            loadVideoStabilization(parameters);
        }

        // Stored on every call, so getParameters returns the most recent Parameters even though
        // the capabilities came from the first.
        this.parameters = parameters;
    }

    @Override
    public String getCameraId() {
        return cameraId;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public MTCamera.Facing getFacing() {
        return facing;
    }

    @Override
    public boolean isFlashSupported() {
        return flashSupported;
    }

    @Override
    public boolean isZoomSupported() {
        return zoomSupported;
    }

    @Override
    public int getMaxZoom() {
        return maxZoom;
    }

    /**
     * These getters return the internal lists themselves, so a caller's changes alter the stored
     * capabilities.
     */
    @Override
    public List<MTCamera.PreviewSize> getPreviewSizes() {
        return previewSizes;
    }

    @Override
    public List<MTCamera.PictureSize> getPictureSizes() {
        return pictureSizes;
    }

    @Override
    public List<MTCamera.FlashMode> getFlashModes() {
        return flashModes;
    }

    @Override
    public MTCamera.FocusMode getFocusMode() {
        return focusMode;
    }

    @Override
    public MTCamera.PreviewSize getCurrentPreviewSize() {
        return previewSize;
    }

    @Override
    public MTCamera.PictureSize getCurrentPictureSize() {
        return pictureSize;
    }

    @Override
    public @Nullable MTCamera.FlashMode getFlashMode() {
        return flashMode;
    }

    @Override
    public int getZoom() {
        return zoom;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public MTCamera.AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * A null or empty mode string leaves focusMode untouched; otherwise the result of
     * FocusMode.get is stored as is.
     */
    private void loadFocusMode(Parameters parameters) {
        String mode = parameters.getFocusMode();
        if (!TextUtils.isEmpty(mode)) {
            focusMode = MTCamera.FocusMode.get(mode);
        }
    }

    private void loadVideoStabilization(Parameters parameters) {
        videoStabilizationSupported = parameters.isVideoStabilizationSupported();
    }

    /**
     * When zoom is unsupported, maxZoom keeps its default of 0.
     */
    private void loadZoom(Parameters parameters) {
        zoomSupported = parameters.isZoomSupported();
        if (zoomSupported) {
            maxZoom = parameters.getMaxZoom();
        }
    }

    private void loadExposureCompensation(Parameters parameters) {
        maxExposureCompensation = parameters.getMaxExposureCompensation();
        minExposureCompensation = parameters.getMinExposureCompensation();
    }

    /**
     * Because && binds tighter than ||, a mode is skipped when it is unrecognised (null), when the
     * camera is front facing and isFlashModeSupported rejects it, or when it is back facing and
     * isFlashModeAllowed rejects it. EXTERNAL cameras keep every recognised mode. A null platform
     * list leaves flashModes empty, which makes flashSupported false.
     */
    private void loadFlashModes(Parameters parameters) {
        if (flashModes.isEmpty()) {
            List<String> list = parameters.getSupportedFlashModes();
            if (list != null) {
                for (String flashMode : list) {
                    MTCamera.FlashMode mode = MTCamera.FlashMode.get(flashMode);
                    if (mode == null
                            || getFacing() == MTCamera.Facing.FRONT
                            && !FlashModeFilter.isFlashModeSupported(mode)
                            || getFacing() == MTCamera.Facing.BACK
                            && !FlashModeFilter.isFlashModeAllowed(mode)) {
                        continue;
                    }

                    flashModes.add(mode);
                }
            }
        }
    }

    /**
     * Uses the same filter pattern as loadFlashModes, with FocusModeFilter: front cameras use
     * isFocusModeSupported, back cameras use isFocusModeAllowed, and EXTERNAL cameras keep all
     * recognised modes.
     */
    private void loadFocusModes(Parameters parameters) {
        if (focusModes.isEmpty()) {
            List<String> list = parameters.getSupportedFocusModes();
            if (list != null) {
                for (String mode : list) {
                    MTCamera.FocusMode focusMode = MTCamera.FocusMode.get(mode);
                    if (focusMode == null
                            || getFacing() == MTCamera.Facing.FRONT
                            && !FocusModeFilter.isFocusModeSupported(focusMode)
                            || getFacing() == MTCamera.Facing.BACK
                            && !FocusModeFilter.isFocusModeAllowed(focusMode)) {
                        continue;
                    }

                    focusModes.add(focusMode);
                }
            }
        }
    }

    private void loadMaxMeteringAreas(Parameters parameters) {
        maxMeteringAreas = parameters.getMaxNumMeteringAreas();
    }

    private void loadMaxFocusAreas(Parameters parameters) {
        maxFocusAreas = parameters.getMaxNumFocusAreas();
    }

    /**
     * Keeps only resolutions that PictureSizeFilter accepts, then sorts them by area ascending.
     * For example, 640x480 (307200) comes before 1280x720 (921600).
     */
    private void loadPictureSizes(Parameters parameters) {
        if (pictureSizes.isEmpty()) {
            for (Size size : parameters.getSupportedPictureSizes()) {
                MTCamera.PictureSize item = new MTCamera.PictureSize(size.width, size.height);
                if (PictureSizeFilter.isResolutionSupported(item)) {
                    pictureSizes.add(item);
                }
            }

            Collections.sort(pictureSizes, new SizeComparator());
        }
    }

    /**
     * Does the same for preview sizes, with PreviewSizeFilter, so getPreviewSizes lists the
     * smallest area first.
     */
    private void loadPreviewSizes(Parameters parameters) {
        if (previewSizes.isEmpty()) {
            for (Size size : parameters.getSupportedPreviewSizes()) {
                MTCamera.PreviewSize item = new MTCamera.PreviewSize(size.width, size.height);
                if (PreviewSizeFilter.isPreviewSizeSupported(item)) {
                    previewSizes.add(item);
                }
            }

            Collections.sort(previewSizes, new SizeComparator());
        }
    }

    private void updateExposureSupported() {
        // For example, bounds of -12 and 12 give true, while 0 and 0 give false.
        exposureCompensationSupported = maxExposureCompensation != 0 || minExposureCompensation != 0;
    }

    private void updateFlashSupported() {
        flashSupported = !flashModes.isEmpty();
    }

    private void updateFocusSupported() {
        // Requires at least one focus area and AUTO among the filtered modes. A camera with focus
        // areas whose only allowed modes exclude AUTO reports false.
        focusSupported = maxFocusAreas > 0 && focusModes.contains(MTCamera.FocusMode.AUTO);
    }

    private void updateMeteringSupported() {
        meteringSupported = maxMeteringAreas > 0;
    }

    public void setFlashMode(@NonNull MTCamera.FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public void setPreviewSize(@NonNull MTCamera.PreviewSize previewSize) {
        this.previewSize = previewSize;
    }

    public void setPictureSize(@NonNull MTCamera.PictureSize pictureSize) {
        this.pictureSize = pictureSize;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setAspectRatio(@NonNull MTCamera.AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setFocusMode(@NonNull MTCamera.FocusMode mode) {
        this.focusMode = mode;
    }

    public void setZoom(int progress) {
        this.zoom = progress;
    }

    /**
     * Resets only the current choices. The capability lists, the derived flags, the stored
     * Parameters, rotation and display orientation are kept.
     */
    public void clearSelection() {
        previewSize = null;
        pictureSize = null;
        aspectRatio = null;
        flashMode = null;
        focusMode = null;
        zoom = 0;
    }

    public boolean isFocusSupported() {
        return focusSupported;
    }

    public boolean isMeteringSupported() {
        return meteringSupported;
    }

    public List<MTCamera.FocusMode> getSupportedFocusModes() {
        return focusModes;
    }

    /**
     * Prints a multi-line block with the id, facing, focus and flash support, and the supported
     * and current modes and sizes. Zoom, rotation, aspect ratio and exposure are not printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n{\n");
        sb.append("   Camera ID: ").append(cameraId).append("\n");
        sb.append("   Orientation: ").append(orientation).append("\n");
        sb.append("   Facing: ").append(facing).append("\n");
        sb.append("   Is focus supported: ").append(focusSupported).append("\n");
        sb.append("   Is flash supported: ").append(flashSupported).append("\n");
        sb.append("   Supported flash modes: ").append(flashModes).append("\n");
        sb.append("   Current flash mode: ").append(flashMode).append("\n");
        sb.append("   Supported focus modes: ").append(focusModes).append("\n");
        sb.append("   Current focus mode: ").append(focusMode).append("\n");
        sb.append("   Supported picture sizes: ").append(pictureSizes).append("\n");
        sb.append("   Current picture size: ").append(pictureSize).append("\n");
        sb.append("   Supported preview sizes: ").append(previewSizes).append("\n");
        sb.append("   Current preview size: ").append(previewSize).append("\n");
        sb.append("}");

        return sb.toString();
    }

    /**
     * Null until updateParameters has been called once.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Nullable
    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Orders sizes by area, smallest first.
     */
    private static class SizeComparator
            implements Serializable, Comparator {

        /**
         * Returns the difference of the two areas, so it is negative when the first is smaller.
         * For example, 320x240 against 640x480 gives 76800 - 307200 = -230400.
         */
        public int compareArea(MTCamera.Resolution resolution1, MTCamera.Resolution resolution2) {
            return resolution1.width * resolution1.height - resolution2.width * resolution2.height;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            // Raw Comparator: both arguments are cast to MTCamera.Resolution, so every element of
            // a sorted list must be one, or a ClassCastException is thrown.
            return compareArea((MTCamera.Resolution) obj1, (MTCamera.Resolution) obj2);
        }
    }
}
