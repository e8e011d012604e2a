/*
 * Wraps a picture post-process activity so that ActivityPicturePostProcess.startProcess can be
 * queued as a Runnable and run later.
 */
package com.renvozo.app.meitucamera;

final class PostProcessStartRunnable implements Runnable {
    private final ActivityPicturePostProcess process;

    private PostProcessStartRunnable(ActivityPicturePostProcess process) {
        this.process = process;
    }

    public static Runnable create(ActivityPicturePostProcess process) {
        return new PostProcessStartRunnable(process);
    }

    @Override
    public void run() {
        ActivityPicturePostProcess.startProcess(process);
    }
}
