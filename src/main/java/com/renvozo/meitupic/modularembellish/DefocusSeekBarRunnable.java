/*
 * Holds a DefocusSeekBarListener and a SeekBar and, when run, passes both to
 * DefocusSeekBarListener.access$2700.
 */
package com.renvozo.meitupic.modularembellish;

import android.widget.SeekBar;

/**
 * Runnable that forwards a captured SeekBar to its owner DefocusSeekBarListener.
 */
final class DefocusSeekBarRunnable implements Runnable {
    private final SeekBar bar;
    private final DefocusSeekBarListener owner;

    private DefocusSeekBarRunnable(DefocusSeekBarListener owner, SeekBar seekBar) {
        this.owner = owner;
        this.bar = seekBar;
    }

    /**
     * create is the only way to build one, since the constructor is private, and each call gives a
     * new instance.
     */
    public static Runnable create(DefocusSeekBarListener owner, SeekBar seekBar) {
        return new DefocusSeekBarRunnable(owner, seekBar);
    }

    public void run() {
        // It uses the SeekBar captured at creation.
        DefocusSeekBarListener.access$2700(this.owner, this.bar);
    }
}
