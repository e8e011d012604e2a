/*
 * Starts the heart module download after the user confirms the non-wifi dialog, repeating the
 * steps of the controller's heart branch that follow its checks.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.view.View;

import com.renvozo.meitupic.materialcenter.module.ModuleEnum;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.meitupic.modularembellish.R;

final class HeartDownloadRunnable implements Runnable {

    private final BlurShapeDownloadController controller;

    private final int viewId;

    private HeartDownloadRunnable(BlurShapeDownloadController controller, int viewId) {
        this.controller = controller;
        this.viewId = viewId;
    }

    public static Runnable create(BlurShapeDownloadController controller, int viewId) {
        return new HeartDownloadRunnable(controller, viewId);
    }

    @Override
    public void run() {
        // The marker is hidden only when the tap came from the marker or button, not the ring, as
        // in onClick.
        if (viewId == R.id.iv_heart_light_download_available ||
                viewId == R.id.btn_heart) {
            controller.findViewById(R.id.iv_heart_light_download_available).setVisibility(View.GONE);
        }
        // heartListener gets the progress and end callbacks; the flag set next makes heart taps
        // return early until that end handling clears it.
        ModuleManager.getInstance().addTaskWithDownload(controller.heartListener, new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_HEART});
        controller.heartDownloading = true;
    }
}
