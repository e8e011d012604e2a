/*
 * Plain AppCompat seek bar whose only addition is getSeekBarThumb, a public accessor that returns
 * the current thumb drawable so callers can compare against it or hit-test it.
 */
package com.renvozo.library.uxkit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * Seek bar centred on zero that can go both ways; the thumb is exposed so touches on it can be
 * recognised.
 */
public class TwoDirSeekBar extends AppCompatSeekBar {

    public TwoDirSeekBar(Context context) {
        super(context);
    }

    public TwoDirSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getSeekBarThumb() {
        return getThumb();
    }
}
