package com.renvozo.meitupic.modularbeautify;

/**
 * Runnable that calls RemoveBlackEyesActivity's access$4700 on the activity it holds.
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
        RemoveBlackEyesActivity.access$4700(activity);
    }
}
