/*
 * Calls the fragment's updateNewBadge when run. onCategoryUpdated posts it through execute after
 * recording whether any new materials arrived.
 */
package com.renvozo.meitupic.modularembellish.text;

final class VisibilityUpdater implements Runnable {

    private final StickerSelectorFragment fragment;

    private VisibilityUpdater(StickerSelectorFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(StickerSelectorFragment fragment) {
        return new VisibilityUpdater(fragment);
    }

    @Override
    public void run() {
        fragment.updateNewBadge();
    }
}
