/*
 * Render callback set by ActivityEnhanceGL once the source image is in place: on the first drawn
 * frame it hides the cover image on the UI thread and, if the loading dialog is showing, dismisses
 * it and clears the activity's reference.
 */
package com.renvozo.meitupic.modularembellish;

import android.view.View;

import com.renvozo.library.opengl.MTGLRenderer.RenderListener;

class EnhanceRenderListener implements RenderListener {
    final ActivityEnhanceGL activity;

    EnhanceRenderListener(ActivityEnhanceGL activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded() {

    }

    @Override
    public void onFilterChanged() {

    }

    @Override
    public void onFirstFrame() {
        activity.runOnUiThread(() -> activity.coverPreview.setVisibility(View.INVISIBLE));
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
    }
}
