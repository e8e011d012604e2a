/*
 * Runnable that passes every view from GestureModeSource.getViews for its source to
 * applyVisibility, together with its own mode and the source's current mode.
 */
package com.renvozo.app.meitucamera.widget;

import android.view.View;

class MaskRefreshTask implements Runnable {

    final GestureModeSource source;
    private int mode;

    private MaskRefreshTask(GestureModeSource source) {
        this.source = source;
    }

    @Override
    public void run() {
        for (View view : GestureModeSource.getViews(this.source)) {
            GestureModeSource.applyVisibility(view, mode, GestureModeSource.getMode(this.source));
        }
    }
}
