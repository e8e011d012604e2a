/*
 * Carries one progress value from BlurAdjustHandler1's index callback to the spot light ring.
 */
package com.renvozo.meitupic.modularembellish.blur;

final class ProgressUpdateRunnable implements Runnable {

    private final BlurAdjustHandler1 listener;

    private final int progress;

    private ProgressUpdateRunnable(BlurAdjustHandler1 listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    public static Runnable create(BlurAdjustHandler1 listener, int progress) {
        return new ProgressUpdateRunnable(listener, progress);
    }

    @Override
    public void run() {
        // The value is passed through unchanged; any range handling is left to CircleProgressBar.
        listener.owner.spotLightProgressBar.setProgress(progress);
    }
}
