package com.renvozo.meitupic.materialcenter.ui.callback;

/**
 * 接收素材重定向的结果:要选中的子分类和素材。
 */
public interface RedirectCallback {
    /**
     * @return true 表示重定向已处理完,之后不再重定向
     */
    boolean redirectToMaterial(long subCategoryId, long[] materialIds);
}
