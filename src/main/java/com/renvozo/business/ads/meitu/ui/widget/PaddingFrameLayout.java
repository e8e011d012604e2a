/*
 * A FrameLayout that keeps the one pre-draw listener and the one scroll-changed listener it
 * registers on its ViewTreeObserver, so callers can later remove them without holding the
 * references.
 */
package com.renvozo.business.ads.meitu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class PaddingFrameLayout extends FrameLayout {
    /**
     * Only the most recently added listener of each kind is kept, and each remove method detaches
     * just that one.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    public PaddingFrameLayout(Context context) {
        super(context);
    }

    public PaddingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaddingFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addPreDrawListener(ViewTreeObserver.OnPreDrawListener listener) {
        preDrawListener = listener;
        getViewTreeObserver().addOnPreDrawListener(listener);
    }

    public void removePreDrawListener() {
        // Removing from an observer that is no longer alive throws IllegalStateException, so this
        // check skips the call but still clears the field.
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }

        preDrawListener = null;
    }

    public void addScrollListener(ViewTreeObserver.OnScrollChangedListener listener) {
        scrollChangedListener = listener;
        getViewTreeObserver().addOnScrollChangedListener(listener);
    }

    public void removeScrollListener() {
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }

        scrollChangedListener = null;
    }
}
