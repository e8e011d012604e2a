package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 马赛克的子分类。
 */
public class SubCategoryMosaic extends SubCategoryEntity {
}
