package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 模板拼图的子分类。
 */
public class SubCategoryNewPuzzleTemplate extends SubCategoryEntity {
}
