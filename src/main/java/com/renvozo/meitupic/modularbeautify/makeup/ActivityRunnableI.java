package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity so that its onRefreshComplete can be posted later as a plain Runnable.
 */
final class ActivityRunnableI implements Runnable {
    public static Runnable create(MakeUpActivity makeupActivity) {

        return new ActivityRunnableI(makeupActivity);
    }

    private final MakeUpActivity activity;

    private ActivityRunnableI(MakeUpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onRefreshComplete();
    }
}
