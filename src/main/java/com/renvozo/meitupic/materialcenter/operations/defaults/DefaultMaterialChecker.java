package com.renvozo.meitupic.materialcenter.operations.defaults;

import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * Implementation of {@link MaterialChecker}.
 *
 * @see #isAvailable()
 * @see #isDownloaded(MaterialEntity)
 */
public abstract class DefaultMaterialChecker implements MaterialChecker {

    @Override
    public boolean isAvailable() {
        return true;
    }

    /** A material can be used when it is built in or downloaded (status 2). */
    @Override
    public boolean isReady(MaterialEntity entity) {
        return !entity.isOnline() || entity.getDownloadStatus() == 2;
    }

    @Override
    public boolean isDownloaded(MaterialEntity entity) {
        return true;
    }
}
