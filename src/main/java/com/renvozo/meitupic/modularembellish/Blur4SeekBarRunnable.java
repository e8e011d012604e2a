package com.renvozo.meitupic.modularembellish;

import android.widget.SeekBar;

/**
 * Runnable that forwards a captured SeekBar to its owner ActivityAroundBlur$4.
 */
final class Blur4SeekBarRunnable implements Runnable {
    private final SeekBar bar;
    private final ActivityAroundBlur$4 owner;

    private Blur4SeekBarRunnable(ActivityAroundBlur$4 owner, SeekBar seekBar) {
        this.owner = owner;
        this.bar = seekBar;
    }

    public static Runnable create(ActivityAroundBlur$4 owner, SeekBar seekBar) {
        return new Blur4SeekBarRunnable(owner, seekBar);
    }

    public void run() {
        // It uses the SeekBar captured at creation.
        ActivityAroundBlur$4.access$2700(this.owner, this.bar);
    }
}
