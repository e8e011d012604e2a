/*
 * Defers applying a sticker. The factory captures the activity, a StickerFilterController, a
 * boolean and the CameraSticker. When run, it passes all four, unchanged and in the same order, to
 * ActivityCamera.applySticker.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.controller.album.StickerFilterController;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

final class CameraStickerRunnable implements Runnable {
    private final ActivityCamera camera;
    private final StickerFilterController mode;
    /**
     * The meaning of this boolean is decided by applySticker; here it is only stored and passed
     * on.
     */
    private final boolean flag;
    private final CameraSticker sticker;

    private CameraStickerRunnable(ActivityCamera camera, StickerFilterController mode, boolean flag, CameraSticker sticker) {
        this.camera = camera;
        this.mode = mode;
        this.flag = flag;
        this.sticker = sticker;
    }

    public static Runnable create(ActivityCamera camera, StickerFilterController mode, boolean flag, CameraSticker sticker) {
        return new CameraStickerRunnable(camera, mode, flag, sticker);
    }

    @Override
    public void run() {
        ActivityCamera.applySticker(camera, mode, flag, sticker);
    }
}
