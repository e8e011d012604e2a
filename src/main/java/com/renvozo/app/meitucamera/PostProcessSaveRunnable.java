/*
 * Wraps a picture post-process activity so that ActivityPicturePostProcess.saveImage can be queued
 * as a Runnable and run later.
 */
package com.renvozo.app.meitucamera;

final class PostProcessSaveRunnable implements Runnable {
    private final ActivityPicturePostProcess process;

    private PostProcessSaveRunnable(ActivityPicturePostProcess process) {
        this.process = process;
    }

    public static Runnable create(ActivityPicturePostProcess process) {
        return new PostProcessSaveRunnable(process);
    }

    @Override
    public void run() {
        ActivityPicturePostProcess.saveImage(process);
    }
}
