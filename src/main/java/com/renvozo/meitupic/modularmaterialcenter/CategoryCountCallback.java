/*
 * Used with ScrollAwareMaterialAdapter.search: reset zeroes the inherited result, matches adds one
 * for each entity that owner.isEntityInCategory accepts, and getResult returns the total.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * Counts the entities that the owner places in the current category; matches always returns false,
 * so every entity is visited.
 */
class CategoryCountCallback extends ScrollAwareMaterialAdapter.MaterialSearchCallback<Integer> {
    final MaterialCenterFragment owner;

    CategoryCountCallback(MaterialCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void reset() {
        // Clears the count so that a reused callback starts from zero on each search.
        result = 0;
    }

    @Override
    public boolean matches(MaterialEntity entity) {
        // For example, five entities of which three are in the category give a count of 3.
        if (owner.isEntityInCategory(entity)) {
            result += 1;
        }
        // Returning false means no single entity is treated as the answer; the count comes from
        // getResult.
        return false;
    }

    @Override
    public Integer getResult() {
        return getCount();
    }

    public Integer getCount() {
        return result;
    }
}
