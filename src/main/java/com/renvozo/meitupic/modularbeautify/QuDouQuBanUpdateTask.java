package com.renvozo.meitupic.modularbeautify;

/**
 * Turns the one-tap switch of the activity off when it is posted.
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
        activity.oneKeySwitch.setChecked(false);
    }
}
