/*
 * Starts the hexagonal module download after the user confirms the non-wifi dialog, repeating the
 * steps of the controller's pulse branch that follow its checks.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.view.View;

import com.renvozo.meitupic.materialcenter.module.ModuleEnum;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.meitupic.modularembellish.R;

final class PulseDownloadRunnable implements Runnable {

    private final BlurShapeDownloadController controller;

    private final int viewId;

    private PulseDownloadRunnable(BlurShapeDownloadController controller, int viewId) {
        this.controller = controller;
        this.viewId = viewId;
    }

    public static Runnable create(BlurShapeDownloadController controller, int viewId) {
        return new PulseDownloadRunnable(controller, viewId);
    }

    @Override
    public void run() {
        // The marker is hidden only for marker or button taps, not ring taps, as in onClick.
        if (viewId == R.id.iv_pulse_download_available ||
                viewId == R.id.btn_pulse) {
            controller.findViewById(R.id.iv_pulse_download_available).setVisibility(View.GONE);
        }
        // pulseListener gets the progress and end callbacks; the flag set next makes pulse taps
        // return early until that end handling clears it.
        ModuleManager.getInstance().addTaskWithDownload(controller.pulseListener, new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_HEXAGONAL});
        controller.pulseDownloading = true;
    }
}
