/*
 * Pairs one CATEGORY row with two in-memory lists of its sub-categories: allCategoryMaterials
 * holds every sub-category, and showCategoryMaterials holds those that have materials. The show
 * list is rebuilt only in generateShowData, so that method must run after the full list or its
 * materials change.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.tables;

import com.renvozo.meitupic.annotation.DBColumn;
import com.renvozo.meitupic.annotation.DBTable;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类表,行在建库时按 {@link com.renvozo.meitupic.materialcenter.core.baseentities.Module} 预置。
 */
@DBTable(name = "CATEGORY", alias = "C")
public class CategoryEntity {
    /**
     * SUB_MODULE_ID and CATEGORY_ID are both taken from the Category passed to the constructor.
     */
    @DBColumn(name = "SUB_MODULE_ID")
    private long subModuleId;

    @DBColumn(name = "CATEGORY_ID", primaryKey = true)
    private long categoryId;

    @DBColumn(name = "DEFAULT_ORDER", defaultValue = "0")
    private int defaultOrder;

    @DBColumn(name = "NEW_COUNT", defaultValue = "0")
    private int newCount;

    /**
     * Not annotated, so not stored as a column.
     */
    private final Category category;
    private final List<SubCategoryEntity> allCategoryMaterials = new ArrayList<>();
    /**
     * Holds the same SubCategoryEntity objects as allCategoryMaterials, so a change to a
     * sub-category's materials shows in both lists.
     */
    private final List<SubCategoryEntity> showCategoryMaterials = new ArrayList<>();

    public CategoryEntity(Category category) {
        this.category = category;
        this.categoryId = category.getCategoryId();
        this.subModuleId = category.getSubModuleId();
    }

    /**
     * 展示列表只含有素材的子分类。
     */
    public void generateShowData() {
        // Clearing first makes repeated calls rebuild the list instead of duplicating it. The
        // order follows the full list: sub-categories with 3, 0 and 2 materials keep the first and
        // the third.
        showCategoryMaterials.clear();
        for (SubCategoryEntity subCategory : allCategoryMaterials) {
            if (subCategory.getMaterials().size() > 0) {
                showCategoryMaterials.add(subCategory);
            }
        }
    }

    public Category getCategory() {
        return category;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getNewCount() {
        return newCount;
    }

    public List<SubCategoryEntity> getAllCategoryMaterials() {
        return allCategoryMaterials;
    }

    public List<SubCategoryEntity> getShowCategoryMaterials() {
        return showCategoryMaterials;
    }
}
