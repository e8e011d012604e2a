/*
 * Resets the mosaic color picker to index 1, the index initViews starts with, when the selected
 * material is the color pen. MaterialCallback hands it to the fragment's execute after each
 * selection.
 */
package com.renvozo.meitupic.modularembellish.pen;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class SetDefaultColorRunnable implements Runnable {
    private final MaterialCallback callback;
    private final MaterialEntity entity;

    private SetDefaultColorRunnable(MaterialCallback callback, MaterialEntity entity) {
        this.callback = callback;
        this.entity = entity;
    }

    public static Runnable create(MaterialCallback callback, MaterialEntity entity) {
        return new SetDefaultColorRunnable(callback, entity);
    }

    @Override
    public void run() {
        // The picker is null until the fragment's view exists, so it is checked before each reset;
        // other materials leave the picker alone.
        if (entity.getMaterialId() == 10070130L && callback.fragment.colorPicker != null) {
            callback.fragment.colorPicker.setColorIndex(1);
        }
    }
}
