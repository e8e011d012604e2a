package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity so that MakeUpActivity.i can be posted later as a plain Runnable.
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
        MakeUpActivity.i(activity);
    }
}
