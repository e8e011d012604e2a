package com.renvozo.app.meitucamera;

/**
 * Defers refreshState on the captured post-process activity.
 */
final class PostProcessUpdateRunnable implements Runnable {
    private final ActivityPicturePostProcess process;

    private PostProcessUpdateRunnable(ActivityPicturePostProcess process) {
        this.process = process;
    }

    public static Runnable create(ActivityPicturePostProcess process) {
        return new PostProcessUpdateRunnable(process);
    }

    @Override
    public void run() {
        ActivityPicturePostProcess.refreshState(process);
    }
}
