package com.renvozo.meitupic.modularembellish.blur;

import android.view.View;

import com.renvozo.meitupic.materialcenter.module.callback.ModuleListenerAdapter;

/**
 * Forwards pulse download callbacks to the UI thread through the owning controller.
 */
class BlurAdjustHandler4 extends ModuleListenerAdapter {

    final BlurShapeDownloadController owner;

    BlurAdjustHandler4(BlurShapeDownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onIndexChanged(int value) {
        this.owner.securelyRunOnUiThread(ApplyIntTask4.create(this, value));
    }

    @Override
    public void onStateChanged(boolean value) {
        this.owner.securelyRunOnUiThread(ApplyBoolTask4.create(this, value));
    }

    /**
     * Pushes a pulse progress value onto its ring, as ProgressUpdateRunnable does for the spot light.
     */
    void updateProgress(int progress) {
        owner.pulseProgressBar.setProgress(progress);
    }

    /**
     * Ends a pulse download, as DownloadStateRunnable does for the spot light: the flag is cleared
     * first so either outcome allows a new tap.
     */
    void finishDownload(boolean finished) {
        owner.pulseDownloading = false;
        if (finished) {
            owner.pulseProgressBar.setVisibility(View.GONE);
            owner.pulseButton.setOnClickListener((View.OnClickListener) owner.getSecureContextForUI());
        } else {
            owner.pulseProgressBar.setProgress(0);
            owner.pulseProgressBar.setVisibility(View.VISIBLE);
            owner.pulseAvailableView.setVisibility(View.VISIBLE);
            owner.pulseButton.setOnClickListener(owner);
        }
    }
}
