/*
 * Wraps one AutoMeihuaDelay instance as a Runnable, so the call can be deferred; each run passes
 * that instance to AutoMeihuaDelay.access$2700.
 */
package com.renvozo.meitupic.modularembellish;

final class AutoMeihuaActivity2Runnable implements Runnable {
    private final AutoMeihuaDelay autoMeihuaDelay;

    private AutoMeihuaActivity2Runnable(AutoMeihuaDelay autoMeihuaDelay) {
        this.autoMeihuaDelay = autoMeihuaDelay;
    }

    public static Runnable create(AutoMeihuaDelay autoMeihuaDelay) {
        return new AutoMeihuaActivity2Runnable(autoMeihuaDelay);
    }

    @Override
    public void run() {
        AutoMeihuaDelay.access$2700(this.autoMeihuaDelay);
    }
}
