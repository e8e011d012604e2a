package com.renvozo.meitupic.modularmaterialcenter;

/**
 * Posted after a download of a given entity list; it runs the same refresh as
 * StartDownloadRunnable.
 */
final class ResumeDownloadRunnable implements Runnable {
    private final MaterialCenterFragment$3 dialog;

    private ResumeDownloadRunnable(MaterialCenterFragment$3 dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(MaterialCenterFragment$3 dialog) {
        return new ResumeDownloadRunnable(dialog);
    }

    @Override
    public void run() {
        dialog.owner.refreshAfterDownload();
    }
}
