/*
 * Runnable that calls loadPreviewBitmap on the given HighlightPenActivity, so the load can be
 * posted or scheduled; it runs on whichever thread executes it.
 */
package com.renvozo.meitupic.modularbeautify;

final class HighlightPenRunnable implements Runnable {
    private final HighlightPenActivity activity;

    private HighlightPenRunnable(HighlightPenActivity activity){
        this.activity = activity;
    }

    public static Runnable create(HighlightPenActivity activity) {
        return new HighlightPenRunnable(activity);
    }

    @Override
    public void run() {
        activity.loadPreviewBitmap();
    }
}
