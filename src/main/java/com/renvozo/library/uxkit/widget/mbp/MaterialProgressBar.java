/*
 * Adds no drawing or state of its own: both constructors only hand the context, and the attributes
 * where given, to CircleProgressBar, so all behaviour comes from that class.
 */
package com.renvozo.library.uxkit.widget.mbp;

import android.content.Context;
import android.util.AttributeSet;

import com.renvozo.library.uxkit.widget.CircleProgressBar;

/**
 * Round download progress of material items (0-100).
 */
public class MaterialProgressBar extends CircleProgressBar {

    public MaterialProgressBar(Context context) {
        super(context);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
