/*
 * Captures an AutoMeihuaActivity and an int position at creation and, when run, passes both to
 * AutoMeihuaActivity.access$3500. The position is fixed when create is called, not read at run
 * time.
 */
package com.renvozo.meitupic.modularembellish;

final class AutoMeihuaIndexRunnable implements Runnable {
    private final AutoMeihuaActivity activity;
    private final int position;

    private AutoMeihuaIndexRunnable(AutoMeihuaActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public static Runnable create(AutoMeihuaActivity activity, int position) {
        return new AutoMeihuaIndexRunnable(activity, position);
    }

    @Override
    public void run() {
        AutoMeihuaActivity.access$3500(this.activity, this.position);
    }
}
