package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity so that its refreshView can be posted later as a plain Runnable.
 */
final class ActivityRunnableA implements Runnable {
    public static Runnable create(MakeUpActivity makeupActivity) {

        return new ActivityRunnableA(makeupActivity);
    }

    private final MakeUpActivity activity;

    private ActivityRunnableA(MakeUpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshView();
    }
}
