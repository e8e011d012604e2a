package com.renvozo.meitupic.materialcenter.core.entities;


/**
 * 自由拼图素材,配置格式与海报边框相同。
 */
public class NewPuzzleFreeEntity extends PosterEntity {
}
