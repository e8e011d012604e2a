package com.renvozo.app.video;

/**
 * Posted when playback reaches the cover time; captures with all three flags true.
 */
final class FrameRenderTask implements Runnable {
    private final VideoConfirmActivity$1 owner;

    private FrameRenderTask(VideoConfirmActivity$1 owner) {
        this.owner = owner;
    }

    public static Runnable create(VideoConfirmActivity$1 owner) {
        return new FrameRenderTask(owner);
    }

    @Override
    public void run() {
        VideoConfirmActivity.R(this.owner.activity).captureThumbnail(true, true, true);
    }
}
