package com.renvozo.meitupic.modularbeautify;

/**
 * Runnable that calls QuDouQuBanActivity's access$5400 on the activity it holds.
 */
final class QuDouQuBanUpdateTask implements Runnable {
    private final QuDouQuBanActivity activity;

    private QuDouQuBanUpdateTask(QuDouQuBanActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(QuDouQuBanActivity activity) {
        return new QuDouQuBanUpdateTask(activity);
    }

    @Override
    public void run() {
        QuDouQuBanActivity.access$5400(activity);
    }
}
