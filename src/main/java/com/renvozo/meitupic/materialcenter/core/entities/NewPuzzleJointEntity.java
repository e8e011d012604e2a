package com.renvozo.meitupic.materialcenter.core.entities;


/**
 * 拼接拼图素材,配置格式与海报边框相同。
 */
public class NewPuzzleJointEntity extends PosterEntity {
}
