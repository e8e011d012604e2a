/*
 * Binds one AutoMeihuaActivity to a Runnable so the call can be deferred wherever a Runnable is
 * accepted; each run calls AutoMeihuaActivity.access$3400 with it.
 */
package com.renvozo.meitupic.modularembellish;

final class AutoMeihuaRunnable implements Runnable {
    private final AutoMeihuaActivity activity;

    private AutoMeihuaRunnable(AutoMeihuaActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(AutoMeihuaActivity activity) {
        return new AutoMeihuaRunnable(activity);
    }

    @Override
    public void run() {
        AutoMeihuaActivity.access$3400(this.activity);
    }
}
