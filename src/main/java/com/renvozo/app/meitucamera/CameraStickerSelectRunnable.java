/*
 * Defers a sticker selection. The factory captures the activity and the CameraSticker, and run
 * passes both to ActivityCamera.selectSticker in that order.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

final class CameraStickerSelectRunnable implements Runnable {
    private final ActivityCamera camera;
    private final CameraSticker sticker;

    private CameraStickerSelectRunnable(ActivityCamera camera, CameraSticker sticker) {
        this.camera = camera;
        this.sticker = sticker;
    }

    public static Runnable create(ActivityCamera camera, CameraSticker sticker) {
        return new CameraStickerSelectRunnable(camera, sticker);
    }

    @Override
    public void run() {
        ActivityCamera.selectSticker(camera, sticker);
    }
}
