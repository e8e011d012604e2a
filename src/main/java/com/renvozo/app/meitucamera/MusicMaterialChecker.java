/*
 * Answers the material center's checks for camera music by asking the music selector. isDownloaded
 * means the music file exists, or the item is "no music"; isReady means the item is built in or
 * has download status 2.
 */
package com.renvozo.app.meitucamera;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker;

/**
 * Forwards both material checks to the selector, so validity rules live in one place.
 */
class MusicMaterialChecker
        extends DefaultMaterialChecker
{
    final FragmentMusicSelector selector;

    MusicMaterialChecker(FragmentMusicSelector selector)
    {
        this.selector = selector;
    }

    @Override
    public boolean isDownloaded(MaterialEntity entity)
    {
        return this.selector.isMaterialValid(entity);
    }

    @Override
    public boolean isReady(MaterialEntity entity)
    {
        return this.selector.isMaterialUsable(entity);
    }
}
