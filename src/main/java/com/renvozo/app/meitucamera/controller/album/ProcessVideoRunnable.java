/*
 * Runs a video import off the UI thread for ModeSwitchController. It calls VideoImportHelper with
 * the activity's category and magazine selection, then maps the result code to a follow-up.
 */
package com.renvozo.app.meitucamera.controller.album;

import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.meitupic.bridge.VideoImportHelper;

final class ProcessVideoRunnable implements Runnable {
    private final ModeSwitchController controller;
    private final ActivityCamera camera;
    private final ImageInfo info;
    
    private ProcessVideoRunnable(ModeSwitchController controller, ActivityCamera camera, ImageInfo info) {
        this.controller = controller;
        this.camera = camera;
        this.info = info;
    }
    
    public static Runnable create(ModeSwitchController controller, ActivityCamera camera, ImageInfo info) {
        return new ProcessVideoRunnable(controller, camera, info);
    }
    
    @Override
    public void run() {
        int flag = VideoImportHelper.importVideo(camera, info, camera.dispatchCategoryId(),
            camera.getSelectedMagazineId(), camera.getSelectedMagazineTitle());
        // Result 1 logs the pick, and result 2 posts message 1 for the UI toast; any other code
        // does neither. The dialog is dismissed after every outcome.
        if (flag == 1) {
            controller.logPickFromCamera();
        } else if (flag == 2) {
            // 视频过大，交给主线程提示
            controller.uiHandler.sendEmptyMessage(1);
        }
        controller.dismissWaitingDialog();
    }
}
