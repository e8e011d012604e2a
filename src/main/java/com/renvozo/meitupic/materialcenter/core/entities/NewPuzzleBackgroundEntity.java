package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * 自由拼图的背景素材。
 */
public class NewPuzzleBackgroundEntity extends MaterialEntity {
}
