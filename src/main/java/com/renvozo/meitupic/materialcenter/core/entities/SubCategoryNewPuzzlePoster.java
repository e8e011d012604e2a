package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 海报拼图的子分类。
 */
public class SubCategoryNewPuzzlePoster extends SubCategoryEntity {
}
