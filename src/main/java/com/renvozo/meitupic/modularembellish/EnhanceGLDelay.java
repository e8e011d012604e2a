/*
 * Wraps an ActivityEnhanceGL so that the static finishActivity can close it later; the helper
 * takes the wrapper rather than the activity and calls finish on the activity it holds.
 */
package com.renvozo.meitupic.modularembellish;

/**
 * The enhance screen's save dialog, which ActivityEnhanceGL.save() holds inline as an anonymous
 * BaseDialog (as AutoMeihuaActivity's dialogs are the "AutoMeihuaDelay" ones). The step that
 * EnhanceGLDelayRunnable runs is the dialog's last one: the screen closes once the picture is
 * handed on.
 */
final class EnhanceGLDelay {
    private final ActivityEnhanceGL activity;

    EnhanceGLDelay(ActivityEnhanceGL activity) {
        this.activity = activity;
    }

    static void finishActivity(EnhanceGLDelay delay) {
        delay.activity.finish();
    }
}
