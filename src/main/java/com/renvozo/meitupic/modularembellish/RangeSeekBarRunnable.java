/*
 * Captures a RangeSeekBarListener and a SeekBar through the static create factory and, when run,
 * passes both to RangeSeekBarListener.access$2700; the private constructor makes create the only
 * way to build one.
 */
package com.renvozo.meitupic.modularembellish;

import android.widget.SeekBar;

/**
 * Runnable that forwards a captured SeekBar to its owner RangeSeekBarListener.
 */
final class RangeSeekBarRunnable implements Runnable {
    private final SeekBar bar;
    private final RangeSeekBarListener owner;

    private RangeSeekBarRunnable(RangeSeekBarListener owner, SeekBar seekBar) {
        this.owner = owner;
        this.bar = seekBar;
    }

    public static Runnable create(RangeSeekBarListener owner, SeekBar seekBar) {
        return new RangeSeekBarRunnable(owner, seekBar);
    }

    public void run() {
        // It uses the SeekBar captured at creation.
        RangeSeekBarListener.access$2700(this.owner, this.bar);
    }
}
