package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity so that its onMakeupEnd can be posted later as a plain Runnable.
 */
final class ActivityRunnableC implements Runnable {
    public static Runnable create(MakeUpActivity makeupActivity) {

        return new ActivityRunnableC(makeupActivity);
    }

    private final MakeUpActivity activity;

    private ActivityRunnableC(MakeUpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onMakeupEnd();
    }
}
