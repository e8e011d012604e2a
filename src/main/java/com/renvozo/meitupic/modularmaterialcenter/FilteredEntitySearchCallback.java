/*
 * Scans material entities for the first one the fragment marks as filtered, and along the way
 * notifies the fragment about each other entity whose download status is not 1.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

class FilteredEntitySearchCallback extends ScrollAwareMaterialAdapter.MaterialSearchCallback<Boolean> {
    final MaterialCenterFragment owner;

    FilteredEntitySearchCallback(MaterialCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void reset() {
        result = false;
        // Cleared once per search, so a flag set for an earlier entity is kept.
        owner.clearPendingState();
    }

    @Override
    public boolean matches(MaterialEntity entity) {
        if (owner.isFilteredEntity(entity)) {
            // Only the first filtered entity returns true; a second filtered entity falls through
            // to false and leaves the result unchanged.
            if (result == false) {//not set yet
                result = true;
                return true;
            }
        } else {
            if (entity.getDownloadStatus() != 1) {
                owner.notifyPendingUpdate();
            }
        }
        return false;
    }

    @Override
    public Boolean getResult() {
        return getSelected();
    }

    public Boolean getSelected() {
        return result;
    }
}
