/*
 * Forwards each progress value that the topic popup reports through onSelected, unchanged, to
 * handleProgressChange on the AR sticker selector fragment it was created with.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.app.meitucamera.widget.TopicPopupListener;

final class ProgressChangeAdapter implements TopicPopupListener {
    private final ArStickerSelectorFragment controller;

    private ProgressChangeAdapter(ArStickerSelectorFragment controller) {
        this.controller = controller;
    }

    public static TopicPopupListener create(ArStickerSelectorFragment controller) {
        return new ProgressChangeAdapter(controller);
    }

    @Override
    public void onSelected(int progress) {
        controller.handleProgressChange(progress);
    }
}
