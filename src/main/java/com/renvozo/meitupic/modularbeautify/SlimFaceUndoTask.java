/*
 * Holds a SlimFaceActivity and calls its showProgress with false when run, so the call can be
 * queued on a handler instead of made inline.
 */
package com.renvozo.meitupic.modularbeautify;

/**
 * Closes the activity's progress dialog when it is posted.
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
        activity.showProgress(false);
    }
}
