package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 魔幻笔的子分类。
 */
public class SubCategoryMagicPen extends SubCategoryEntity {
}
