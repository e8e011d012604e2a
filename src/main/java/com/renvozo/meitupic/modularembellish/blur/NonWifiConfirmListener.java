/*
 * Handles the continue button of the non-wifi dialog: records consent in memory and in
 * SharedPrefs, runs the deferred download, then dismisses.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.content.DialogInterface;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.util.prefs.SharedPrefs;

final class NonWifiConfirmListener implements DialogInterface.OnClickListener {

    private final BlurShapeDownloadController controller;

    private final Runnable onConfirm;

    private NonWifiConfirmListener(BlurShapeDownloadController controller, Runnable onConfirm) {
        this.controller = controller;
        this.onConfirm = onConfirm;
    }

    public static DialogInterface.OnClickListener create(BlurShapeDownloadController controller, Runnable onConfirm) {
        return new NonWifiConfirmListener(controller, onConfirm);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.nonWifiConfirmed = true;
        // Saved under the key that onClick reads, so later taps on any shape skip the dialog.
        SharedPrefs.putBoolean(BaseApplication.getApplication(), "sp_key_download_on_non_wifi_network", true);
        // A null Runnable means consent is stored but no download starts.
        if (null != onConfirm) {
            onConfirm.run();
        }
        dialog.dismiss();
    }
}
