/*
 * Runnable built only through create, each holding one AutoMeihuaDelay2 and handing it to
 * AutoMeihuaDelay2.access$2700 when run.
 */
package com.renvozo.meitupic.modularembellish;

/**
 * Wraps one call on AutoMeihuaDelay2 as a Runnable so it can be posted or scheduled later.
 */
final class AutoMeihuaDelay2Runnable implements Runnable {
    private final AutoMeihuaDelay2 autoMeihuaDelay2;

    private AutoMeihuaDelay2Runnable(AutoMeihuaDelay2 autoMeihuaDelay2) {
        this.autoMeihuaDelay2 = autoMeihuaDelay2;
    }

    /**
     * Each call returns a new instance, and the private constructor leaves create as the only way
     * to build one.
     */
    public static Runnable create(AutoMeihuaDelay2 autoMeihuaDelay2) {
        return new AutoMeihuaDelay2Runnable(autoMeihuaDelay2);
    }

    @Override
    public void run() {
        // Runs on whatever thread executes this Runnable; nothing here switches threads.
        AutoMeihuaDelay2.access$2700(this.autoMeihuaDelay2);
    }
}
