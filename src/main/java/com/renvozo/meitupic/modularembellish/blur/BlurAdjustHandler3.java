package com.renvozo.meitupic.modularembellish.blur;

import com.renvozo.meitupic.materialcenter.module.callback.ModuleListenerAdapter;

/**
 * Forwards heart download callbacks to the UI thread through the owning controller.
 */
class BlurAdjustHandler3 extends ModuleListenerAdapter {

    final BlurShapeDownloadController owner;

    BlurAdjustHandler3(BlurShapeDownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onIndexChanged(int value) {
        this.owner.securelyRunOnUiThread(ApplyIntTask3.create(this, value));
    }

    @Override
    public void onStateChanged(boolean value) {
        this.owner.securelyRunOnUiThread(ApplyBoolTask3.create(this, value));
    }
}
