package com.renvozo.meitupic.modularembellish.blur;

import com.renvozo.meitupic.materialcenter.module.callback.ModuleListenerAdapter;

/**
 * Forwards pulse download callbacks to the UI thread through the owning controller.
 */
class BlurAdjustHandler4 extends ModuleListenerAdapter {

    final BlurShapeDownloadController owner;

    BlurAdjustHandler4(BlurShapeDownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onIndexChanged(int value) {
        this.owner.securelyRunOnUiThread(ApplyIntTask4.create(this, value));
    }

    @Override
    public void onStateChanged(boolean value) {
        this.owner.securelyRunOnUiThread(ApplyBoolTask4.create(this, value));
    }
}
