/*
 * Holds one fragment and, when run, asks that fragment's camera activity to refresh its sticker
 * list, doing nothing while the fragment has no activity.
 */
package com.renvozo.app.meitucamera;

final class ActivityRefreshRunnable implements Runnable {
    private final ArOperateSelectorFragment fragment;

    private ActivityRefreshRunnable(ArOperateSelectorFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ArOperateSelectorFragment fragment) {
        return new ActivityRefreshRunnable(fragment);
    }

    @Override
    public void run() {
        if (fragment.activity != null) {
            fragment.activity.refreshStickerList();
        }
    }
}
