package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity so that its onCreateEnd can be posted later as a plain Runnable.
 */
final class ActivityRunnableD implements Runnable {
    public static Runnable create(MakeUpActivity makeupActivity) {

        return new ActivityRunnableD(makeupActivity);
    }

    private final MakeUpActivity activity;

    private ActivityRunnableD(MakeUpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onCreateEnd();
    }
}
