package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 贴纸的子分类。
 */
public class SubCategorySticker extends SubCategoryEntity {
}
