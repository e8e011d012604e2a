/*
 * Holds a StickerSelectorFragment and a TextEntity and passes the entity to the fragment's
 * selectMaterial when run. onVisibilityChanged posts it through execute so the default sticker is
 * applied later rather than inline.
 */
package com.renvozo.meitupic.modularembellish.text;

import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;

final class TextEntityApplier implements Runnable {

    private final StickerSelectorFragment fragment;
    private final TextEntity entity;

    private TextEntityApplier(StickerSelectorFragment fragment, TextEntity entity) {
        this.fragment = fragment;
        this.entity = entity;
    }

    public static Runnable create(StickerSelectorFragment fragment, TextEntity entity) {
        return new TextEntityApplier(fragment, entity);
    }

    @Override
    public void run() {
        fragment.selectMaterial(entity);
    }
}
