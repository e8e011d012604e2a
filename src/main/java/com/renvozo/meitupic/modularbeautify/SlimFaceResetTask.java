package com.renvozo.meitupic.modularbeautify;

/**
 * Runnable that calls SlimFaceActivity's access$5200 on the activity it holds.
 */
final class SlimFaceResetTask implements Runnable {
    private final SlimFaceActivity activity;

    private SlimFaceResetTask(SlimFaceActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SlimFaceActivity activity){
        return new SlimFaceResetTask(activity);
    }

    @Override
    public void run() {
        SlimFaceActivity.access$5200(activity);
    }
}
