/*
 * Adds the AR_SUBCATEGORY columns to a sub-category: its id from the JSON sub_category_id key, an
 * icon URL, and an AR district place that defaults to 0.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

/**
 * 相机 AR 贴纸的子分类,另有一张表记录图标和 AR 专区位置。
 */
@DBTable(name = "AR_SUBCATEGORY", alias = "ASC")
public class SubCategoryCameraARSticker extends SubCategoryEntity {
    /**
     * This field is separate from the inherited subCategoryId, although both map to a
     * SUB_CATEGORY_ID column.
     */
    @DBColumn(name = "SUB_CATEGORY_ID", primaryKey = true, jsonKey = "sub_category_id")
    private long arSubCategoryId;

    @DBColumn(name = "ICON_URL", jsonKey = "icon_url")
    private String iconUrl;

    @DBColumn(name = "AR_DISTRICT_PLACE", jsonKey = "ar_place", defaultValue = "0")
    private int arDistrictPlace;

    public String getIconUrl() {
        return iconUrl;
    }

    public int getArDistrictPlace() {
        return arDistrictPlace;
    }
}
