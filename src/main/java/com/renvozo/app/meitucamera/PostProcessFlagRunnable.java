/*
 * Wraps a picture post-process activity and a boolean so that ActivityPicturePostProcess.setFlag
 * can be posted and run later with both values.
 */
package com.renvozo.app.meitucamera;

final class PostProcessFlagRunnable implements Runnable {
    private final ActivityPicturePostProcess process;
    /**
     * Captured when create is called, not when run executes.
     */
    private final boolean flag;

    private PostProcessFlagRunnable(ActivityPicturePostProcess process, boolean flag) {
        this.process = process;
        this.flag = flag;
    }

    public static Runnable create(ActivityPicturePostProcess process, boolean flag) {
        return new PostProcessFlagRunnable(process, flag);
    }

    @Override
    public void run() {
        ActivityPicturePostProcess.setFlag(process, flag);
    }
}
