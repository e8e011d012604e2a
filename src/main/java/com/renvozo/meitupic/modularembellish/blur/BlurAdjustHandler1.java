/*
 * Listens to the spot light module task and turns each progress and state callback into a small
 * Runnable, which it hands to the owner's securelyRunOnUiThread instead of touching views itself.
 */
package com.renvozo.meitupic.modularembellish.blur;

import com.renvozo.meitupic.materialcenter.module.callback.ModuleListenerAdapter;

class BlurAdjustHandler1 extends ModuleListenerAdapter {

    final BlurShapeDownloadController owner;

    BlurAdjustHandler1(BlurShapeDownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onIndexChanged(int value) {
        // The index value goes to the spot light ring as its progress.
        this.owner.securelyRunOnUiThread(ProgressUpdateRunnable.create(this, value));
    }

    @Override
    public void onStateChanged(boolean value) {
        // The state value is treated as whether the download finished.
        this.owner.securelyRunOnUiThread(DownloadStateRunnable.create(this, value));
    }
}
