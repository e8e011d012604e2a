/*
 * Click listener that forwards the tapped view to the controller's onSelectorClick; the controller
 * is called without a null check, so create must receive a non-null one.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.view.View;

final class SelectorClickListener implements View.OnClickListener {

    private final FramePreviewController callback;

    private SelectorClickListener(FramePreviewController callback) {
        this.callback = callback;
    }

    public static View.OnClickListener create(FramePreviewController callback) {
        return new SelectorClickListener(callback);
    }

    @Override
    public void onClick(View v) {
        callback.onSelectorClick(v);
    }
}
