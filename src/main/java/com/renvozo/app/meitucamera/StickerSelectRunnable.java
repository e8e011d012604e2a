/*
 * Holds the fragment and the AR sticker subcategory found in onMaterialsLoaded, and when run hands
 * that subcategory to the fragment's bottom-menu callback through showArSticker. The callback is
 * read when the task runs, so the callback set at that moment is used, and none means nothing
 * happens.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraARSticker;

final class StickerSelectRunnable implements Runnable {
    private final ArOperateSelectorFragment fragment;
    private final SubCategoryCameraARSticker sticker;

    private StickerSelectRunnable(ArOperateSelectorFragment fragment, SubCategoryCameraARSticker sticker) {
        this.fragment = fragment;
        this.sticker = sticker;
    }

    public static Runnable create(ArOperateSelectorFragment fragment, SubCategoryCameraARSticker sticker) {
        return new StickerSelectRunnable(fragment, sticker);
    }

    @Override
    public void run() {
        if (fragment.stickerCallback != null) {
            fragment.stickerCallback.showArSticker(sticker);
        }
    }
}
