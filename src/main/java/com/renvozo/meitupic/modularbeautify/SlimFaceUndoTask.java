package com.renvozo.meitupic.modularbeautify;

/**
 * Runnable that calls SlimFaceActivity's access$4600 on the activity it holds.
 */
final class SlimFaceUndoTask implements Runnable {
    private final SlimFaceActivity activity;

    private SlimFaceUndoTask(SlimFaceActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SlimFaceActivity activity) {
        return new SlimFaceUndoTask(activity);
    }

    @Override
    public void run() {
        SlimFaceActivity.access$4600(activity);
    }
}
