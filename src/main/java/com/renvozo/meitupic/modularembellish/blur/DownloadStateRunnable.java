/*
 * Applies the end of a spot light download to the panel; BlurAdjustHandler1 creates it from its
 * state callback.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.view.View;

final class DownloadStateRunnable implements Runnable {

    private final BlurAdjustHandler1 listener;

    private final boolean finished;

    private DownloadStateRunnable(BlurAdjustHandler1 listener, boolean finished) {
        this.listener = listener;
        this.finished = finished;
    }

    public static Runnable create(BlurAdjustHandler1 listener, boolean finished) {
        return new DownloadStateRunnable(listener, finished);
    }

    @Override
    public void run() {
        // Cleared first, so either outcome lets the next tap start a download.
        listener.owner.spotLightDownloading = false;
        // When true, the ring is hidden and the button's clicks go to the activity, cast to a
        // click listener. When false, the ring is reset to 0 and shown with the marker, and the
        // button returns to the controller so a tap retries.
        if (finished) {
            listener.owner.spotLightProgressBar.setVisibility(View.GONE);
            listener.owner.spotLightButton.setOnClickListener((View.OnClickListener) listener.owner.getSecureContextForUI());
        } else {
            listener.owner.spotLightProgressBar.setProgress(0);
            listener.owner.spotLightProgressBar.setVisibility(View.VISIBLE);
            listener.owner.spotLightAvailableView.setVisibility(View.VISIBLE);
            listener.owner.spotLightButton.setOnClickListener(listener.owner);
        }
    }
}
