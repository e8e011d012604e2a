/*
 * Wraps a picture post-process activity and a long so that ActivityPicturePostProcess.setTimestamp
 * can be posted; run passes the value fixed when create was called.
 */
package com.renvozo.app.meitucamera;

final class PostProcessLongRunnable implements Runnable {
    private final ActivityPicturePostProcess process;
    private final long timestamp;

    private PostProcessLongRunnable(ActivityPicturePostProcess process, long timestamp) {
        this.process = process;
        this.timestamp = timestamp;
    }

    public static Runnable create(ActivityPicturePostProcess process, long timestamp) {
        return new PostProcessLongRunnable(process, timestamp);
    }

    @Override
    public void run() {
        ActivityPicturePostProcess.setTimestamp(process, timestamp);
    }
}
