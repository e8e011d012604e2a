package com.renvozo.meitupic.modularbeautify.makeup;

/**
 * Captures the activity and the flag at creation, so the later call to onAdjustFinished uses the
 * values from posting time.
 */
final class ActivityBooleanRunnable implements Runnable {
    public static Runnable create(MakeUpActivity makeupActivity, boolean hasChanged) {

        return new ActivityBooleanRunnable(makeupActivity, hasChanged);
    }

    private final MakeUpActivity activity;
    private final boolean flag;

    private ActivityBooleanRunnable(MakeUpActivity activity, boolean hasChanged) {

        this.activity = activity;
        this.flag = hasChanged;
    }

    @Override
    public void run() {
        activity.onAdjustFinished(flag);
    }
}
