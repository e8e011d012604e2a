package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity so that its onBackPressed can be posted later as a plain Runnable.
 */
final class ActivityRunnableL implements Runnable {
    public static Runnable create(MakeUpActivity makeupActivity) {

        return new ActivityRunnableL(makeupActivity);
    }

    private final MakeUpActivity activity;

    private ActivityRunnableL(MakeUpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onBackPressed();
    }
}
