/*
 * Runs on the UI thread after a successful filter pass: it shows the filter's name, pushes the new
 * bitmaps into the preview views and, for a changed filter, animates the name in and out.
 */
package com.renvozo.app.meitucamera.controller.preview;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.library.uxkit.util.animation.AnimationUtils2;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;

final class UpdateFilterNameTask implements Runnable {
    private final PicturePreviewController controller;
    private final CameraFilter filter;
    private final boolean isFirstShow;

    private UpdateFilterNameTask(PicturePreviewController controller, CameraFilter filter, boolean isFirstShow) {
        this.controller = controller;
        this.filter = filter;
        this.isFirstShow = isFirstShow;
    }

    public static Runnable create(PicturePreviewController controller, CameraFilter filter, boolean isFirstShow) {
        return new UpdateFilterNameTask(controller, filter, isFirstShow);
    }

    @Override
    public void run() {
        controller.filterNameView.setText(filter.getMaterialName());
        // applyPreviewBitmaps set currentFilter to this filter before posting, so its alpha, read
        // as a 0 to 100 percentage, sets the filtered view's opacity.
        controller.updatePreviewImages(controller.currentFilter.getFilterAlpha());
        boolean isHaveOriginal = CameraSession.getInstance().albumImage.value != null;
        // The name animates only when the filter changed and the session holds no album image;
        // both the fade-in and the fade-out are queued here through the controller's UI handler
        // and callbacks.
        if (isFirstShow && !isHaveOriginal) {
            AnimationUtils2.startAnimation(controller.filterNameView, CameraResources.AnimationRes.meitu_camera__anim_fade_in_short2x_time, 2, null,
                    controller.fadeInCallback, controller.getUiHandler(), 300);
            AnimationUtils2.startAnimation(controller.filterNameView, CameraResources.AnimationRes.meitu_camera__anim_fade_out_short_time, 1, null,
                    controller.fadeOutCallback, controller.getUiHandler(), 1300);
        }
    }
}
