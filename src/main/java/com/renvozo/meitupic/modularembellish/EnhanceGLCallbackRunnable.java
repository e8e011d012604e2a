/*
 * Captures an ActivityEnhanceGL via create so that each run() invokes
 * ActivityEnhanceGL.access$2800 on it; nothing else is stored, so repeated runs repeat the same
 * call.
 */
package com.renvozo.meitupic.modularembellish;

final class EnhanceGLCallbackRunnable implements Runnable {
    private final ActivityEnhanceGL activity;

    private EnhanceGLCallbackRunnable(ActivityEnhanceGL activityEnhanceGL) {
        this.activity = activityEnhanceGL;
    }

    public static Runnable create(ActivityEnhanceGL activityEnhanceGL) {
        return new EnhanceGLCallbackRunnable(activityEnhanceGL);
    }

    public void run() {
        ActivityEnhanceGL.access$2800(this.activity);
    }
}
