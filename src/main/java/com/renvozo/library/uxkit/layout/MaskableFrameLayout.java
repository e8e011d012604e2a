/*
 * Adds no behaviour to FrameLayout beyond the two constructors, the second of which lets it be
 * inflated from XML with attributes.
 */
package com.renvozo.library.uxkit.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout used as a touch mask: made clickable it swallows the touches meant for the views
 * below it.
 */
public class MaskableFrameLayout extends FrameLayout {

    public MaskableFrameLayout(Context context) {
        super(context);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
