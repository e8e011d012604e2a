package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 相机水印的子分类。
 */
public class SubCategoryCameraWatermark extends SubCategoryEntity {
}
