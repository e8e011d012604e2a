package com.renvozo.app.video;

/**
 * Capture used on the export branch, with the last flag false.
 */
final class SaveRetryTask implements Runnable {
    private final VideoConfirmActivity$2 owner;

    private SaveRetryTask(VideoConfirmActivity$2 owner) {
        this.owner = owner;
    }

    public static Runnable create(VideoConfirmActivity$2 owner) {
        return new SaveRetryTask(owner);
    }

    @Override
    public void run() {
        VideoConfirmActivity.W(this.owner.activity).captureThumbnail(true, true, false);
    }
}
