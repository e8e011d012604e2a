/*
 * Click listener that passes the tapped view to the controller's removeColorChooser; the
 * controller comes from create and is called unchecked.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.view.View;

final class SelectorTapListener implements View.OnClickListener {

    private final FramePreviewController callback;

    private SelectorTapListener(FramePreviewController callback) {
        this.callback = callback;
    }

    public static View.OnClickListener create(FramePreviewController callback) {
        return new SelectorTapListener(callback);
    }

    @Override
    public void onClick(View v) {
        callback.removeColorChooser(v);
    }
}
