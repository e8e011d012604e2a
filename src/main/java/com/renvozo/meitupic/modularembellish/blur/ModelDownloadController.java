/*
 * Creates one ModelDownloadDialog for its activity and shows it on request. The constructor casts
 * the activity to OverlayConfig, so a non-implementing activity throws ClassCastException.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;

public class ModelDownloadController extends BaseActivityView {
    private ModelDownloadDialog dialog;

    public ModelDownloadController(@NonNull Activity activity) {
        super(activity, (OverlayConfig) activity);
    }

    public void showDownloadDialog(@Nullable ModelDownloadDialog.ModelDownloadCallback callback) {
        Activity activity = getSecureContextForUI();
        // When getSecureContextForUI returns null, nothing is shown.
        if (activity != null) {
            // The callback is attached only when the dialog is first created; later calls reuse
            // that dialog and ignore their argument.
            if (this.dialog == null) {
                this.dialog = new ModelDownloadDialog(activity);
                this.dialog.setCallback(callback);
            }
            this.dialog.show();
        }
    }
}
