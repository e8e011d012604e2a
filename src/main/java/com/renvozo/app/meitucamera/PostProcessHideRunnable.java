/*
 * Wraps a picture post-process activity so that ActivityPicturePostProcess.hidePanel can be posted
 * and run later with the captured instance.
 */
package com.renvozo.app.meitucamera;

final class PostProcessHideRunnable implements Runnable {
    private final ActivityPicturePostProcess process;

    private PostProcessHideRunnable(ActivityPicturePostProcess process) {
        this.process = process;
    }

    public static Runnable create(ActivityPicturePostProcess process) {
        return new PostProcessHideRunnable(process);
    }

    @Override
    public void run() {
        ActivityPicturePostProcess.hidePanel(process);
    }
}
