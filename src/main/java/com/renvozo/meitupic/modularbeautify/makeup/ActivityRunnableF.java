package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity so that its onApplyEnd can be posted later as a plain Runnable.
 */
final class ActivityRunnableF implements Runnable {
    public static Runnable create(MakeUpActivity makeupActivity) {

        return new ActivityRunnableF(makeupActivity);
    }

    private final MakeUpActivity activity;

    private ActivityRunnableF(MakeUpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onApplyEnd();
    }
}
