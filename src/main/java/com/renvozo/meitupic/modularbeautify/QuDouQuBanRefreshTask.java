package com.renvozo.meitupic.modularbeautify;

/**
 * Lays the activity's image view out again for a new bitmap when it is posted.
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
        activity.magnifierView.onSizeChanged(activity.magnifierView.getWidth(), activity.magnifierView.getHeight(), 0, 0);
        activity.magnifierView.invalidate();
    }
}
