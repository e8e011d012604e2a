/*
 * Search callback that is offered every entity by the adapter and collects the ids of those marked
 * new into the list that reset creates; getResult and getMaterialIds return that same list.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects the ids of entities flagged as new in the material center, in adapter order.
 */
class NewMaterialIdsCallback extends ScrollAwareMaterialAdapter.MaterialSearchCallback<List<Long>> {
    final MaterialCenterFragment owner;

    NewMaterialIdsCallback(MaterialCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void reset() {
        // A fresh list on each reset keeps ids from building up across searches.
        result = new LinkedList<>();
    }

    @Override
    public boolean matches(MaterialEntity entity) {
        if (entity.isMaterialCenterNew()) {
            result.add(entity.getMaterialId());
        }
        // Returning false for every entity means nothing counts as a match, so the search visits
        // them all and only the collected list matters.
        return false;
    }

    @Override
    public List<Long> getResult() {
        return getMaterialIds();
    }

    public List<Long> getMaterialIds() {
        return result;
    }
}
