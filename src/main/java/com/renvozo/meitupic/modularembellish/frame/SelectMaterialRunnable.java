/*
 * Carries a material id to ActivityFrame.showProgressAfterDelay; showLoadingDelayed posts it with
 * runOnUiThread, so the call runs on the UI thread.
 */
package com.renvozo.meitupic.modularembellish.frame;

final class SelectMaterialRunnable implements Runnable {
    private final ActivityFrame frame;
    private final long materialId;

    private SelectMaterialRunnable(ActivityFrame frame, long materialId) {
        this.frame = frame;
        this.materialId = materialId;
    }

    public static Runnable create(ActivityFrame frame, long materialId) {
        return new SelectMaterialRunnable(frame, materialId);
    }

    @Override
    public void run() {
        frame.showProgressAfterDelay(materialId);
    }
}
