package com.renvozo.meitupic.modularbeautify;

/**
 * Runnable that calls QuDouQuBanActivity's access$4900 on the activity it holds.
 */
final class QuDouQuBanRefreshTask implements Runnable {
    private final QuDouQuBanActivity activity;

    private QuDouQuBanRefreshTask(QuDouQuBanActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(QuDouQuBanActivity activity) {
        return new QuDouQuBanRefreshTask(activity);
    }

    @Override
    public void run() {
        QuDouQuBanActivity.access$4900(activity);
    }
}
