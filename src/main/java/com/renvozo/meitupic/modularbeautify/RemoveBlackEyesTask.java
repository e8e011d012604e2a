package com.renvozo.meitupic.modularbeautify;

/**
 * Lays the activity's image view out again for a new bitmap when it is posted.
 */
final class RemoveBlackEyesTask implements Runnable {
    private final RemoveBlackEyesActivity activity;

    private RemoveBlackEyesTask(RemoveBlackEyesActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(RemoveBlackEyesActivity activity) {
        return new RemoveBlackEyesTask(activity);
    }

    @Override
    public void run() {
        activity.blackEyeView.onSizeChanged(activity.blackEyeView.getWidth(), activity.blackEyeView.getHeight(), 0, 0);
        activity.blackEyeView.invalidate();
    }
}
