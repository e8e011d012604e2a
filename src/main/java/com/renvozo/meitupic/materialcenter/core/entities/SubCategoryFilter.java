/*
 * Adds to the filter sub-category entity a test that tells built-in filter groups from online ones
 * by id, and two detail-page accessors that return the inherited preview URL and category type.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 滤镜的子分类。
 */
public class SubCategoryFilter extends SubCategoryEntity {

    /**
     * 内置滤镜组的 id 是滤镜分类 id 后接 1xx(默认组 1010100 起),在线滤镜组不在此范围。
     */
    public static boolean isBuiltInSubCategoryFilter(long subCategoryId) {
        // Integer division drops the last two digits, so an id matches only when every digit but
        // the last two equals the default filter sub-category id; an id in another hundred does
        // not match.
        return subCategoryId / 100 == Category.FILTER.getDefaultSubCategoryId() / 100;
    }

    /** The pack's picture on its detail page: its preview. */
    public String getDetailImageUrl() {
        return getPreviewUrl();
    }

    /** The pack's label, its "type": 0 recommended, 2 limited time. */
    public int getType() {
        return getCategoryType();
    }
}
