/*
 * Runs one filter pass for the picture preview on a worker thread and hands the results back to
 * PicturePreviewController. It chains steps on the shared preview ImageProcedure: copy the
 * pre-processed image, blend in the beauty image, add the dark corner before or after the filter,
 * then render the filter. The controller's processing flag stays true for the whole run and is
 * cleared on every exit. A valid result goes to applyPreviewBitmaps; an invalid result or any
 * exception goes to onPreviewFailed.
 */
package com.renvozo.app.meitucamera.controller.preview;

import android.graphics.Bitmap;

import com.renvozo.app.meitucamera.controller.procedure.ImageProcedure;
import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.camera.settings.PictureSizeHelper;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.realtimefilter.parse.FilterConfigEntry;

final class ApplyFilterTask implements Runnable {
    private final PicturePreviewController controller;
    private final CameraFilter filter;

    private ApplyFilterTask(PicturePreviewController controller, CameraFilter filter) {
        this.controller = controller;
        this.filter = filter;
    }

    /**
     * Static factory; setFilter hands the returned task to TaskExecutor.
     */
    public static Runnable create(PicturePreviewController controller, CameraFilter filter) {
        return new ApplyFilterTask(controller, filter);
    }

    @Override
    public void run() {
        controller.processing = true;

        try {
            // An interrupted sleep is only logged, and the pass still runs.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Debug.logError("PicturePreviewController", e);
        }

        try {
            CameraFilter filter = this.filter;
            boolean isDarkFilter =
                    filter.getFilterDarkSwitchType(false) == 1;
            int gradientType = filter.darkType;
            float darkGradientAlpha = filter.darkTypeAlpha;
            int currentInnerFilterIndex = filter.getCurrentInnerFilterIndex(false);
            boolean darkAfter = filter.darkAfter;

            final ImageProcedure procedure = ImageProcedure.getPreviewProcedure();

            // Face landmarks are computed only when the session holds at least one face; otherwise
            // interPoint stays null and is passed on as null to the online renderer.
            boolean hasFaceModelData = CameraSession.getInstance().faceData != null
                    && CameraSession.getInstance().faceData.value != null
                    && CameraSession.getInstance().faceData.value.getFaceCount() > 0;
            InterPoint interPoint = null;
            if (hasFaceModelData) {
                interPoint = new InterPoint();
                interPoint.run(procedure.getBitmap("tag_image_preview"),
                        CameraSession.getInstance().faceData.value);
            }

            // The blur_and_dark_corner slot becomes the working image, so it ends up holding the
            // beauty-blended, pre-filter image later shown as the unfiltered layer.
            procedure.setCurrent("tag_image_preview__pre_processed")
                    .copyTo("tag_image_preview__blur_and_dark_corner")
                    .setCurrent("tag_image_preview__blur_and_dark_corner");

            int beautyLevel = CameraSettings.beautyLevel.getIntValue();
            boolean hasBeauty = beautyLevel != -1;
            boolean hasFilter = filter.getFilterIndex() != 0;

            final NativeBitmap beautyImage = procedure.getBitmap("tag_image_preview__beauty_shape_processed");

            // A beautyLevel of -1 means no beauty and gives a mix ratio of 0; any other level is
            // mapped through levelToRatio.
            procedure.mixWith(beautyImage, (hasBeauty) ?
                            PictureSizeHelper.levelToRatio(beautyLevel) : 0
                    , true);
            // Only one of the two darkCorner calls gets true as its last argument, chosen by
            // darkAfter, so the vignette goes either under or over the filter.
            procedure.darkCorner(gradientType, darkGradientAlpha * 1.0f, isDarkFilter && !darkAfter)
                    .copyTo("tag_image_preview__processed")
                    .setCurrent("tag_image_preview__processed");

            if (hasFilter) {
                if (filter.isOnline() && filter.getDownloadStatus() == 2) {
                    // Both renderers use strength 1.0; the user's filter strength is applied later
                    // as filterView's alpha in updatePreviewImages.
                    procedure.renderOnlineFilter(CameraSession.getInstance().faceData.value, interPoint,
                            filter.mtOnlineConfig.getEntries().get(0).getRenderConfig(), 1.0f, true);
                } else {
                    procedure.renderFilter(CameraSession.getInstance().faceData.value,
                            filter.getFilterIndex(), 1.0f, currentInnerFilterIndex, true);
                }
            }

            procedure.darkCorner(gradientType, darkGradientAlpha * 1.0f, isDarkFilter && darkAfter);

            // The session's selected filter is updated before the result is checked, so it changes
            // even when the preview then fails.
            CameraSession.getInstance().selectedFilter.value = filter;

            final NativeBitmap result = procedure.getBitmap("tag_image_preview__processed");

            if (!BitmapUtils.isValid(result)) {
                controller.onPreviewFailed();
                return;
            }

            final Bitmap filter1 = result.getImage();
            final Bitmap filter2 = procedure.getBitmap("tag_image_preview__blur_and_dark_corner").getBitmapBGRX();
            // True on the first pass or when the material id differs; it decides whether the
            // filter name animates in.
            final boolean isFilterChanged = controller.currentFilter == null
                    || controller.currentFilter.getMaterialId() != filter.getMaterialId();
            controller.applyPreviewBitmaps(filter1, filter2, filter, isFilterChanged);
        } catch (Exception e) {
            e.printStackTrace();
            Debug.logError("PicturePreviewController", e);
            controller.onPreviewFailed();
        } finally {
            // Cleared in finally so that setFilter accepts the next request after success, invalid
            // output or an exception.
            controller.processing = false;
        }
    }
}
