package com.renvozo.meitupic.modularbeautify;

/**
 * Puts the activity's intensity seek bar back to 0 when it is posted.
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
        activity.intensitySeekBar.setProgress(0);
    }
}
