/*
 * Runnable bound to a download dialog that, when run, asks the dialog's owner to refresh after a
 * download; create returns it as a plain Runnable.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class ResumeDownloadRunnable implements Runnable {
    private final MaterialDownloadDialog dialog;

    private ResumeDownloadRunnable(MaterialDownloadDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(MaterialDownloadDialog dialog) {
        return new ResumeDownloadRunnable(dialog);
    }

    @Override
    public void run() {
        dialog.owner.refreshAfterDownload();
    }
}
