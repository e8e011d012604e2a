package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity so that its onMakeupBegin can be posted later as a plain Runnable.
 */
final class ActivityRunnableB implements Runnable {
    public static Runnable create(MakeUpActivity makeupActivity) {

        return new ActivityRunnableB(makeupActivity);
    }

    private final MakeUpActivity activity;

    private ActivityRunnableB(MakeUpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onMakeupBegin();
    }
}
