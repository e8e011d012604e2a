/*
 * Captures an activity and a visibility flag at creation and, when run, passes both to
 * IMGMagicPenActivity.setPenVisible. The flag is fixed at creation, not re-read when the runnable
 * runs.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class PenVisibilityRunnable implements Runnable {
    private final IMGMagicPenActivity activity;
    private final boolean enabled;

    private PenVisibilityRunnable(IMGMagicPenActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    public static Runnable create(final IMGMagicPenActivity activity, final boolean enabled) {
        return new PenVisibilityRunnable(activity, enabled);
    }

    @Override
    public void run() {
        IMGMagicPenActivity.setPenVisible(this.activity, this.enabled);
    }
}
