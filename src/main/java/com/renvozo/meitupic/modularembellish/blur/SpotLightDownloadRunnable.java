/*
 * Starts the disk module download after the user confirms the non-wifi dialog, repeating the steps
 * of the controller's spot light branch that follow its checks.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.view.View;

import com.renvozo.meitupic.materialcenter.module.ModuleEnum;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.meitupic.modularembellish.R;

final class SpotLightDownloadRunnable implements Runnable {

    private final BlurShapeDownloadController controller;

    private final int viewId;

    private SpotLightDownloadRunnable(BlurShapeDownloadController controller, int viewId) {
        this.controller = controller;
        this.viewId = viewId;
    }

    public static Runnable create(BlurShapeDownloadController controller, int viewId) {
        return new SpotLightDownloadRunnable(controller, viewId);
    }

    @Override
    public void run() {
        // The marker is hidden only for marker or button taps, not ring taps, as in onClick.
        if (viewId == R.id.iv_spot_light_download_available ||
                viewId == R.id.btn_spot_light) {
            controller.findViewById(R.id.iv_spot_light_download_available).setVisibility(View.GONE);
        }
        // spotLightListener forwards progress and end callbacks to the ring through the Runnables;
        // the flag set next makes spot light taps return early until DownloadStateRunnable clears
        // it.
        ModuleManager.getInstance().addTaskWithDownload(controller.spotLightListener, new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_DISK});
        controller.spotLightDownloading = true;
    }
}
