package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 边框的子分类。
 */
public class SubCategoryFrame extends SubCategoryEntity {
}
