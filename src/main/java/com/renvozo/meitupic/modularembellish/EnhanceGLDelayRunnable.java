/*
 * Holds an EnhanceGLDelay and, when run, passes it to the static EnhanceGLDelay.finishActivity, so
 * that call can be deferred to anything that accepts a Runnable.
 */
package com.renvozo.meitupic.modularembellish;

final class EnhanceGLDelayRunnable implements Runnable {
    private final EnhanceGLDelay enhanceGLDelay;

    private EnhanceGLDelayRunnable(EnhanceGLDelay enhanceGLDelay) {
        this.enhanceGLDelay = enhanceGLDelay;
    }

    public static Runnable create(EnhanceGLDelay enhanceGLDelay) {
        return new EnhanceGLDelayRunnable(enhanceGLDelay);
    }

    @Override
    public void run() {
        EnhanceGLDelay.finishActivity(this.enhanceGLDelay);
    }
}
