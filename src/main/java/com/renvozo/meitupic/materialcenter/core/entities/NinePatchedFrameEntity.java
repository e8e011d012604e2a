package com.renvozo.meitupic.materialcenter.core.entities;


/**
 * 简约边框素材。
 */
public class NinePatchedFrameEntity extends PatchedWorldEntity {
}
