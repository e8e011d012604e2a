package com.renvozo.meitupic.modularbeautify;

/**
 * Lays the activity's image view out again for a new bitmap when it is posted.
 */
final class SlimFaceRefreshTask implements Runnable {
    private final SlimFaceActivity activity;

    private SlimFaceRefreshTask(SlimFaceActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SlimFaceActivity activity) {
        return new SlimFaceRefreshTask(activity);
    }

    @Override
    public void run() {
        activity.slimFaceView.onSizeChanged(activity.slimFaceView.getWidth(), activity.slimFaceView.getHeight(), 0, 0);
        activity.slimFaceView.invalidate();
    }
}
