package com.renvozo.meitupic.modularembellish.blur;

import com.renvozo.meitupic.materialcenter.module.callback.ModuleListenerAdapter;

/**
 * Forwards spin download callbacks to the UI thread through the owning controller.
 */
class BlurAdjustHandler extends ModuleListenerAdapter {

    final BlurShapeDownloadController owner;

    BlurAdjustHandler(BlurShapeDownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onIndexChanged(int value) {
        this.owner.securelyRunOnUiThread(ApplyIntTask2.create(this, value));
    }

    @Override
    public void onStateChanged(boolean value) {
        this.owner.securelyRunOnUiThread(ApplyBoolTask2.create(this, value));
    }
}
