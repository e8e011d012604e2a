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

    @Override
    public boolean isDownloaded(MaterialEntity entity) {
        return true;
    }
}
