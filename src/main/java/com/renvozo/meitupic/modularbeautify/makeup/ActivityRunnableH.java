package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity so that its onNoneSelected can be posted later as a plain Runnable.
 */
final class ActivityRunnableH implements Runnable {
    public static Runnable create(MakeUpActivity makeupActivity) {

        return new ActivityRunnableH(makeupActivity);
    }

    private final MakeUpActivity activity;

    private ActivityRunnableH(MakeUpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onNoneSelected();
    }
}
