/*
 * Wraps a fragment so that running it calls the static MagicPenFragment.refreshFirstItem on that
 * fragment, and does nothing else.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MosaicCleanupTask implements Runnable {

    private final MagicPenFragment host;

    private MosaicCleanupTask(MagicPenFragment host) {
        this.host = host;
    }

    public static Runnable create(MagicPenFragment host) {
        return new MosaicCleanupTask(host);
    }

    @Override
    public void run() {
        MagicPenFragment.refreshFirstItem(host);
    }
}
