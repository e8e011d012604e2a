package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 相机文字贴纸的子分类。
 */
public class SubCategoryCameraTextSticker extends SubCategoryEntity {
}
