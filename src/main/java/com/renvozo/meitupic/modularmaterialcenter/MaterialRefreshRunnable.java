/*
 * Runnable that calls refreshMaterialCenter on the fragment held by a MaterialDownloadCallback,
 * which posts it through runOnUiThread.
 */
package com.renvozo.meitupic.modularmaterialcenter;

/**
 * 调用所属界面的refreshMaterialCenter
 */

final class MaterialRefreshRunnable implements Runnable {

    private final MaterialDownloadCallback callback;

    private MaterialRefreshRunnable(MaterialDownloadCallback callback) {
        this.callback = callback;
    }

    public static Runnable create(MaterialDownloadCallback callback) {
        return new MaterialRefreshRunnable(callback);
    }

    @Override
    public void run() {
        callback.webFragment.refreshMaterialCenter();
    }
}
