/*
 * Defers showing a popup. The factory captures the TopMenuFragment, an Activity and an x/y pair,
 * and run passes them to the static TopMenuFragment.showPopupAt.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;

final class DelayedActionRunnable implements Runnable {
    private final TopMenuFragment owner;
    private final Activity activity;
    /**
     * The coordinates are fixed when create is called, so a delayed run uses the position from
     * that moment.
     */
    private final int posX;
    private final int posY;

    private DelayedActionRunnable(TopMenuFragment owner, Activity activity, int posX, int posY) {
        this.owner = owner;
        this.activity = activity;
        this.posX = posX;
        this.posY = posY;
    }

    public static Runnable create(TopMenuFragment owner, Activity activity, int posX, int posY) {
        return new DelayedActionRunnable(owner, activity, posX, posY);
    }

    @Override
    public void run() {
        TopMenuFragment.showPopupAt(owner, activity, posX, posY);
    }
}
