/*
 * Calls captureThumbnail(true, true, false) on what VideoConfirmActivity.W returns for the
 * ExportCheckTask's activity, read when run executes.
 */
package com.renvozo.app.video;

final class SaveRetryTask implements Runnable {
    private final ExportCheckTask owner;

    private SaveRetryTask(ExportCheckTask owner) {
        this.owner = owner;
    }

    public static Runnable create(ExportCheckTask owner) {
        return new SaveRetryTask(owner);
    }

    @Override
    public void run() {
        VideoConfirmActivity.W(this.owner.activity).captureThumbnail(true, true, false);
    }
}
