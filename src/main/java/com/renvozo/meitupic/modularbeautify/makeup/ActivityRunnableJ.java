package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity so that its updatePreview can be posted later as a plain Runnable.
 */
final class ActivityRunnableJ implements Runnable {
    public static Runnable create(MakeUpActivity makeupActivity) {

        return new ActivityRunnableJ(makeupActivity);
    }

    private final MakeUpActivity activity;

    private ActivityRunnableJ(MakeUpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updatePreview(0);
    }
}
