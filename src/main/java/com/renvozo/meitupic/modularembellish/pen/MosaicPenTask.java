/*
 * Binds a fragment and a magic pen so that running it applies that pen through the static
 * MagicPenFragment.applyPenSelection.
 */
package com.renvozo.meitupic.modularembellish.pen;

import com.renvozo.meitupic.materialcenter.core.entities.MagicPen;

final class MosaicPenTask implements Runnable {

    private final MagicPenFragment host;
    /**
     * Captured at creation, so a later pen choice needs a new task.
     */
    private final MagicPen pen;

    private MosaicPenTask(MagicPenFragment host, MagicPen pen) {
        this.host = host;
        this.pen = pen;
    }

    public static Runnable create(MagicPenFragment host, MagicPen pen) {
        return new MosaicPenTask(host, pen);
    }

    @Override
    public void run() {
        MagicPenFragment.applyPenSelection(host, pen);
    }
}
