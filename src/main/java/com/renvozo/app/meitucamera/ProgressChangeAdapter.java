package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.widget.MaskRefreshTask;

/**
 * Forwards progress changes from MaskRefreshTask straight to the AR sticker selector fragment,
 * without changing the value.
 */
final class ProgressChangeAdapter implements MaskRefreshTask.TopicPopupListener {
    private final ArStickerSelectorFragment controller;

    private ProgressChangeAdapter(ArStickerSelectorFragment controller) {
        this.controller = controller;
    }

    public static MaskRefreshTask.TopicPopupListener create(ArStickerSelectorFragment controller) {
        return new ProgressChangeAdapter(controller);
    }

    @Override
    public void onProgressChanged(int progress) {
        controller.handleProgressChange(progress);
    }
}
