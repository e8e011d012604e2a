package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity so that its onApplyBegin can be posted later as a plain Runnable.
 */
final class ActivityRunnableE implements Runnable {
    public static Runnable create(MakeUpActivity makeupActivity) {

        return new ActivityRunnableE(makeupActivity);
    }

    private final MakeUpActivity activity;

    private ActivityRunnableE(MakeUpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onApplyBegin();
    }
}
