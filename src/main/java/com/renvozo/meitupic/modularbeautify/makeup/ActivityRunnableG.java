package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity so that its prepareExit can be posted later as a plain Runnable.
 */
final class ActivityRunnableG implements Runnable {
    public static Runnable create(MakeUpActivity makeupActivity) {

        return new ActivityRunnableG(makeupActivity);
    }

    private final MakeUpActivity activity;

    private ActivityRunnableG(MakeUpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.prepareExit();
    }
}
