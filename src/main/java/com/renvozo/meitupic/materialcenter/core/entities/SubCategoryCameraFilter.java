package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 相机滤镜的子分类。
 */
public class SubCategoryCameraFilter extends SubCategoryEntity {
}
