/*
 * Used with ScrollAwareMaterialAdapter.search: reset sets the inherited result to false, matches
 * flips it to true at the first entity that owner.isEntityInCategory accepts, and getResult
 * returns the flag.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * Finds whether any entity lies in the owner's category, returning true at the first one so the
 * search stops there.
 */
class CategoryEntitySearchCallback extends ScrollAwareMaterialAdapter.MaterialSearchCallback<Boolean> {
    final MaterialCenterFragment owner;

    CategoryEntitySearchCallback(MaterialCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void reset() {
        // Needed before each search so an earlier true does not leak into the next one.
        result = false;
    }

    @Override
    public boolean matches(MaterialEntity entity) {
        if (owner.isEntityInCategory(entity)) {
            if (result == false) {//not set yet
                result = true;
                // Only the first entity in the category returns true. Later entities in the
                // category return false, because the flag is already set.
                return true;
            }
        }
        return false;
    }

    @Override
    public Boolean getResult() {
        return getSelected();
    }

    public Boolean getSelected() {
        // The value is true when any visited entity was in the category, and false otherwise.
        return result;
    }
}
