/*
 * Calls captureThumbnail(false, true, true) on what VideoConfirmActivity.X returns for the
 * activity held by the ExportCheckTask passed to create.
 */
package com.renvozo.app.video;

final class SaveCompleteTask implements Runnable {
    private final ExportCheckTask owner;

    private SaveCompleteTask(ExportCheckTask owner) {
        this.owner = owner;
    }

    public static Runnable create(ExportCheckTask owner) {
        return new SaveCompleteTask(owner);
    }

    @Override
    public void run() {
        VideoConfirmActivity.X(this.owner.activity).captureThumbnail(false, true, true);
    }
}
