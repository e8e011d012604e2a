package com.renvozo.meitupic.modularbeautify;

/**
 * Runnable that calls SlimFaceActivity's access$5400 on the activity it holds.
 */
final class SlimFaceRedoTask implements Runnable {
    private final SlimFaceActivity activity;

    private SlimFaceRedoTask(SlimFaceActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SlimFaceActivity activity) {
        return new SlimFaceRedoTask(activity);
    }

    @Override
    public void run() {
        SlimFaceActivity.access$5400(activity);
    }
}
