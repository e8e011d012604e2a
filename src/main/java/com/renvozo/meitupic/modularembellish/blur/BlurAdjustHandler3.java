package com.renvozo.meitupic.modularembellish.blur;

import android.view.View;

import com.renvozo.meitupic.materialcenter.module.callback.ModuleListenerAdapter;

/**
 * Forwards heart download callbacks to the UI thread through the owning controller.
 */
class BlurAdjustHandler3 extends ModuleListenerAdapter {

    final BlurShapeDownloadController owner;

    BlurAdjustHandler3(BlurShapeDownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onIndexChanged(int value) {
        this.owner.securelyRunOnUiThread(ApplyIntTask3.create(this, value));
    }

    @Override
    public void onStateChanged(boolean value) {
        this.owner.securelyRunOnUiThread(ApplyBoolTask3.create(this, value));
    }

    /**
     * Pushes a heart progress value onto its ring, as ProgressUpdateRunnable does for the spot light.
     */
    void updateProgress(int progress) {
        owner.heartProgressBar.setProgress(progress);
    }

    /**
     * Ends a heart download, as DownloadStateRunnable does for the spot light: the flag is cleared
     * first so either outcome allows a new tap.
     */
    void finishDownload(boolean finished) {
        owner.heartDownloading = false;
        if (finished) {
            owner.heartProgressBar.setVisibility(View.GONE);
            owner.heartButton.setOnClickListener((View.OnClickListener) owner.getSecureContextForUI());
        } else {
            owner.heartProgressBar.setProgress(0);
            owner.heartProgressBar.setVisibility(View.VISIBLE);
            owner.heartAvailableView.setVisibility(View.VISIBLE);
            owner.heartButton.setOnClickListener(owner);
        }
    }
}
