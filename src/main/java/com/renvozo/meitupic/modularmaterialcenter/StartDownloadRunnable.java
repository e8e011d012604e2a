/*
 * Runnable bound to a download dialog; when run it calls the owner's refreshAfterDownload, the
 * same call ResumeDownloadRunnable makes.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class StartDownloadRunnable implements Runnable {
    private final MaterialDownloadDialog dialog;

    private StartDownloadRunnable(MaterialDownloadDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(MaterialDownloadDialog dialog) {
        return new StartDownloadRunnable(dialog);
    }

    @Override
    public void run() {
        dialog.owner.refreshAfterDownload();
    }
}
