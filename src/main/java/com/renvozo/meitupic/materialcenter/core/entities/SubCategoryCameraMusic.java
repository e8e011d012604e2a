package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 相机音乐的子分类。
 */
public class SubCategoryCameraMusic extends SubCategoryEntity {
}
