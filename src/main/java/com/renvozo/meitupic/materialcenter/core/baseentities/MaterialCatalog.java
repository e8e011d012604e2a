/*
 * Holds a catalog as a list of modules, each holding sub-modules that carry categories, plus a
 * flag telling whether the catalog is new. Both lookups walk the same two levels: they find the
 * sub-module by id across all modules, then find the category by id inside it. The module list is
 * final and handed out by reference, so callers fill it through getModuleEntities.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import android.support.annotation.CheckResult;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;

import java.util.ArrayList;
import java.util.List;

public class MaterialCatalog {
    private boolean isNew = false;
    private final List<ModuleEntity> moduleEntities = new ArrayList<>();


    /**
     * Returns null when category is null, when no sub-module matches its sub-module id, or when
     * that sub-module has no category with its category id.
     */
    @CheckResult
    public CategoryEntity getCategoryEntityByCategory(Category category) {
        if (category != null) {
            List<ModuleEntity> moduleEntities = getModuleEntities();
            SubModuleEntity subModuleEntity = null;//子模块
            if (moduleEntities != null) {
                for (ModuleEntity moduleEntity : moduleEntities) {
                    for (SubModuleEntity tempSubModuleEntity : moduleEntity.getSubModules()) {
                        if (tempSubModuleEntity.getSubModuleId() == category.getSubModuleId()) {
                            subModuleEntity = tempSubModuleEntity;
                            // break leaves only the inner loop and the outer loop keeps going, so
                            // if two modules hold the same sub-module id, the one in the later
                            // module is used.
                            break;
                        }
                    }
                }
            }
            if (subModuleEntity != null) {
                List<CategoryEntity> subCategoryEntities = subModuleEntity.getCategories();
                if (subCategoryEntities != null) {
                    for (CategoryEntity subCategoryEntity : subCategoryEntities) {
                        if (subCategoryEntity.getCategoryId() == category.getCategoryId()) {
                            return subCategoryEntity;
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Runs the same two-step search as above but is keyed by raw ids, and returns null if either
     * the sub-module or the category is not found.
     */
    @CheckResult
    public CategoryEntity getCategoryEntityBySubModuleId(long categoryId, long subModuleId) {
        List<ModuleEntity> moduleEntities = getModuleEntities();
        SubModuleEntity subModuleEntity = null;//子模块
        for (ModuleEntity moduleEntity : moduleEntities) {
            for (SubModuleEntity tempSubModuleEntity : moduleEntity.getSubModules()) {
                if (tempSubModuleEntity.getSubModuleId() == subModuleId) {
                    subModuleEntity = tempSubModuleEntity;
                    break;
                }
            }
        }
        if (subModuleEntity == null) {
            return null;
        }

        CategoryEntity categoryEntity = null;//子分类
        List<CategoryEntity> subCategoryEntities = subModuleEntity.getCategories();
        for (CategoryEntity tempCategoryEntity : subCategoryEntities) {
            if (tempCategoryEntity.getCategoryId() == categoryId) {
                categoryEntity = tempCategoryEntity;
                break;
            }
        }
        return categoryEntity;
    }


    public List<ModuleEntity> getModuleEntities() {
        return moduleEntities;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }
}
