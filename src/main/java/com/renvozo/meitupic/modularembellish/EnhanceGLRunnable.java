/*
 * Wraps an ActivityEnhanceGL so that running this Runnable calls its updatePreview, letting the
 * refresh be queued anywhere a Runnable is accepted.
 */
package com.renvozo.meitupic.modularembellish;

final class EnhanceGLRunnable implements Runnable {
    private final ActivityEnhanceGL activity;

    private EnhanceGLRunnable(ActivityEnhanceGL activityEnhanceGL) {
        this.activity = activityEnhanceGL;
    }

    public static Runnable create(ActivityEnhanceGL activityEnhanceGL) {
        return new EnhanceGLRunnable(activityEnhanceGL);
    }

    public void run() {
        this.activity.updatePreview();
    }
}
