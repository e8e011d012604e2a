package com.renvozo.meitupic.modularembellish;

import android.widget.SeekBar;

/**
 * Runnable that forwards a captured SeekBar to its owner ActivityAroundBlur$5.
 */
final class Blur5SeekBarRunnable implements Runnable {
    private final SeekBar bar;
    private final ActivityAroundBlur$5 owner;

    private Blur5SeekBarRunnable(ActivityAroundBlur$5 owner, SeekBar seekBar) {
        this.owner = owner;
        this.bar = seekBar;
    }

    public static Runnable create(ActivityAroundBlur$5 owner, SeekBar seekBar) {
        return new Blur5SeekBarRunnable(owner, seekBar);
    }

    public void run() {
        // It uses the SeekBar captured at creation.
        ActivityAroundBlur$5.access$2700(this.owner, this.bar);
    }
}
