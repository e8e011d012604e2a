package com.renvozo.meitupic.modularbeautify;

/**
 * Runs the same access$5400 accessor as SlimFaceRedoTask.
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
        SlimFaceActivity.access$5400(activity);
    }
}
