package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 美妆的子分类。
 */
public class SubCategoryMakeup extends SubCategoryEntity {
}
