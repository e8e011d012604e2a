package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.controller.album.StickerFilterController;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.meitupic.materialcenter.fragment.MaterialOperations;

/**
 * Receives a sticker picked through the filter controller and applies it to the material host, if
 * that host exists.
 */
class ActivityCamera$1 implements StickerFilterController.StickerCallback {
    final ActivityCamera this$0;

    ActivityCamera$1(ActivityCamera camera) {
        this.this$0 = camera;
    }

    @Override
    public void onStickerResult(CameraSticker sticker) {
        if (ActivityCamera.getMaterialHost(this.this$0) != null) {
            MaterialOperations.applyMaterial(sticker, ActivityCamera.getMaterialHost(this.this$0));
            // After applying, the adapter selection is moved back to its first item.
            ActivityCamera.getMaterialHost(this.this$0).viewModel.materialAdapter.selectPosition(0);
        }
    }
}
