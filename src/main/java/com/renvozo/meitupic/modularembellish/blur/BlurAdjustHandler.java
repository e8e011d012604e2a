package com.renvozo.meitupic.modularembellish.blur;

import android.view.View;

import com.renvozo.meitupic.materialcenter.module.callback.ModuleListenerAdapter;

/**
 * Forwards spin download callbacks to the UI thread through the owning controller.
 */
class BlurAdjustHandler extends ModuleListenerAdapter {

    final BlurShapeDownloadController owner;

    BlurAdjustHandler(BlurShapeDownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onIndexChanged(int value) {
        this.owner.securelyRunOnUiThread(ApplyIntTask2.create(this, value));
    }

    @Override
    public void onStateChanged(boolean value) {
        this.owner.securelyRunOnUiThread(ApplyBoolTask2.create(this, value));
    }

    /**
     * Pushes a spin progress value onto its ring, as ProgressUpdateRunnable does for the spot light.
     */
    void updateProgress(int progress) {
        owner.spinProgressBar.setProgress(progress);
    }

    /**
     * Ends a spin download, as DownloadStateRunnable does for the spot light: the flag is cleared
     * first so either outcome allows a new tap.
     */
    void finishDownload(boolean finished) {
        owner.spinDownloading = false;
        if (finished) {
            owner.spinProgressBar.setVisibility(View.GONE);
            owner.spinButton.setOnClickListener((View.OnClickListener) owner.getSecureContextForUI());
        } else {
            owner.spinProgressBar.setProgress(0);
            owner.spinProgressBar.setVisibility(View.VISIBLE);
            owner.spinAvailableView.setVisibility(View.VISIBLE);
            owner.spinButton.setOnClickListener(owner);
        }
    }
}
