/*
 * Deferred task that calls notifyMoreEntranceChanged on the held fragment. onCategoryUpdated hands
 * it to execute to rebind the more-materials row.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class NotifyAdapterRunnable implements Runnable {
    private final MosaicPenFragment fragment;

    private NotifyAdapterRunnable(MosaicPenFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(MosaicPenFragment fragment) {
        return new NotifyAdapterRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.notifyMoreEntranceChanged();
    }
}
