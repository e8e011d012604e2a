/*
 * Wraps an ActivityPicturePostProcess in a Runnable whose run passes the held instance to the
 * static ActivityPicturePostProcess.runPostProcess. The create method is the only way to build
 * one.
 */
package com.renvozo.app.meitucamera;

final class PostProcessTask implements Runnable {

    private final ActivityPicturePostProcess process;

    private PostProcessTask(ActivityPicturePostProcess process) {
        this.process = process;
    }

    public static Runnable create(ActivityPicturePostProcess process) {
        return new PostProcessTask(process);
    }

    @Override
    public void run() {
        ActivityPicturePostProcess.runPostProcess(process);
    }
}
