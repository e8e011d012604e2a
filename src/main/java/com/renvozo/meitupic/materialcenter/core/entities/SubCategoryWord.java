package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 文字(水印、气泡)的子分类。
 */
public class SubCategoryWord extends SubCategoryEntity {
}
