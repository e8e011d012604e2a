package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 拼图(自由、背景、拼接)的子分类。
 */
public class SubCategoryNewPuzzle extends SubCategoryEntity {
}
