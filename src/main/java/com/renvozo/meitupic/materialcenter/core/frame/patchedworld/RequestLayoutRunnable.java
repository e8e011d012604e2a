/*
 * Wraps a PatchedWorldView so that requestLayout can be posted as a Runnable. run casts the view
 * to ScrollView, so the view must be one.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.widget.ScrollView;

final class RequestLayoutRunnable implements Runnable {

    private final PatchedWorldView view;

    private RequestLayoutRunnable(PatchedWorldView view) {
        this.view = view;
    }

    public static Runnable create(PatchedWorldView view) {
        return new RequestLayoutRunnable(view);
    }

    @Override
    public void run() {
        ((ScrollView)this.view).requestLayout();
    }
}
