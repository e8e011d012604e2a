/*
 * Shows or hides the fragment's face-lift seek bar row, without animation, based on the
 * presenter's currently selected sticker. The row is visible only when that sticker exists, is not
 * material 200190000 and reports an adjustable face-lift parameter; fadeSeekBarLayout applies the
 * same test with fades.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

import android.view.View;

final class FaceAdjustVisibilityRunnable implements Runnable {
    private final ArOperateSelectorFragment fragment;

    private FaceAdjustVisibilityRunnable(ArOperateSelectorFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ArOperateSelectorFragment fragment) {
        return new FaceAdjustVisibilityRunnable(fragment);
        }

        @Override
        public void run() {
        CameraSticker arSelected = (CameraSticker) fragment.getPresenter().getSelectedMaterial();
        boolean visible = arSelected != null
        && arSelected.getMaterialId() != 200190000
        && arSelected.isFaceLiftParamAdjustable();

        if (fragment.seekBarLayout != null) {
        fragment.seekBarLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        }
        }
