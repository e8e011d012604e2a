package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity so that its finish can be posted later as a plain Runnable.
 */
final class ActivityRunnableK implements Runnable {
    public static Runnable create(MakeUpActivity makeupActivity) {

        return new ActivityRunnableK(makeupActivity);
    }

    private final MakeUpActivity activity;

    private ActivityRunnableK(MakeUpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
