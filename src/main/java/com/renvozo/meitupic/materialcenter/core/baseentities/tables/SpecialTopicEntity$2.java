package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import java.util.Comparator;

/**
 * Orders sub-categories by onlineSort, highest first.
 */
class SpecialTopicEntity$2 implements Comparator<SubCategoryEntity> {
    final SpecialTopicEntity topicEntity;

    SpecialTopicEntity$2(SpecialTopicEntity specialTopicEntity) {
        this.topicEntity = specialTopicEntity;
    }

    @Override
    public int compare(SubCategoryEntity subCategoryEntity, SubCategoryEntity subCategoryEntity2) {
        // Equal sorts return -1 both ways, so the result is not symmetric for ties, and ties can
        // end up in any order.
        return subCategoryEntity.getOnlineSort() >= subCategoryEntity2.getOnlineSort() ? -1 : 1;
    }
}
