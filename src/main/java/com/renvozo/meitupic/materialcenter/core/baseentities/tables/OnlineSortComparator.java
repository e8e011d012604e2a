/*
 * Sorts sub-categories by onlineSort in descending order when passed to a list sort; compare reads
 * only the two sub-categories.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import java.util.Comparator;

/**
 * Orders sub-categories by onlineSort, highest first.
 */
class OnlineSortComparator implements Comparator<SubCategoryEntity> {
    final SpecialTopicEntity topicEntity;

    OnlineSortComparator(SpecialTopicEntity specialTopicEntity) {
        this.topicEntity = specialTopicEntity;
    }

    /**
     * Compares instead of subtracting, so large or negative sorts cannot overflow; sorts 5 and 2
     * give -1, which puts 5 first.
     */
    @Override
    public int compare(SubCategoryEntity subCategoryEntity, SubCategoryEntity subCategoryEntity2) {
        // Higher sorts come first; equal sorts compare as equal.
        return subCategoryEntity.getOnlineSort() > subCategoryEntity2.getOnlineSort() ? -1
                : (subCategoryEntity.getOnlineSort() < subCategoryEntity2.getOnlineSort() ? 1 : 0);
    }
}
