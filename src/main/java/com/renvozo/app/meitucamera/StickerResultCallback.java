/*
 * Bridges the album filter controller's sticker callback to the camera activity. A picked
 * CameraSticker goes to MaterialOperations.applyMaterial together with the activity's material
 * host, and then that host's adapter selection is reset.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.controller.album.StickerFilterController;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.fragment.MaterialOperations;

/**
 * Receives a sticker picked through the filter controller and applies it to the material host, if
 * that host exists.
 */
class StickerResultCallback implements StickerFilterController.StickerCallback {
    final ActivityCamera activity;

    StickerResultCallback(ActivityCamera camera) {
        this.activity = camera;
    }

    @Override
    public void onStickerResult(CameraSticker sticker) {
        // Nothing happens when the host is null; the host is fetched again for each of its three
        // uses rather than kept in a local.
        if (ActivityCamera.getMaterialHost(this.activity) != null) {
            MaterialOperations.applyMaterial(sticker, ActivityCamera.getMaterialHost(this.activity));
            // After applying, the adapter selection is moved back to its first item.
            ActivityCamera.getMaterialHost(this.activity).viewModel.materialAdapter.selectPosition(0);
        }
    }
}
