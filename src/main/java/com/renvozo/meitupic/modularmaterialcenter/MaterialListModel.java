/*
 * Holds the materials of one sub-category as a single-section data source. loadCategory walks a
 * MaterialCatalog from the sub-module id to the category id to the sub-category id. It then copies
 * that sub-category's materials into its own list and records whether any of them is flagged new.
 * Every other accessor reads that list and the stored sub-category, so results reflect the last
 * loadCategory call and are empty before the first one.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.support.annotation.NonNull;

import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;

import java.util.ArrayList;
import java.util.List;

public class MaterialListModel implements MaterialDataSource {
    /**
     * This list is cleared and refilled on each load. It is final and never null, so the null
     * checks on it below never trigger.
     */
    private final List<MaterialEntity> materials = new ArrayList<>();
    private long subModuleId;
    private long categoryId;
    private long subCategoryId;
    private boolean hasNewMaterial;
    private SubCategoryEntity subCategory;

    public MaterialListModel(long subModuleId, long categoryId, long subCategoryId) {
        this.subModuleId = subModuleId;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
    }

    /**
     * reset runs before the scan so a reused callback starts fresh. The scan stops at the first
     * match, and in either case the callback's result is returned; for a null or empty list that
     * is whatever reset left.
     */
    private <ResultType> ResultType searchMaterials(List<MaterialEntity> materials, ScrollAwareMaterialAdapter.MaterialSearchCallback<ResultType> callback) {
        callback.reset();
        if (materials != null) {
            for (MaterialEntity material : materials) {
                if (callback.matches(material)) {
                    return callback.getResult();
                }
            }
        }
        return callback.getResult();
    }

    /**
     * Returns null when the catalog is null, when no sub-module has the stored id, or when that
     * sub-module has no category with the stored id.
     */
    private CategoryEntity findCategory(MaterialCatalog catalog) {
        if (catalog != null) {
            List<ModuleEntity> moduleEntities = catalog.getModuleEntities();
            SubModuleEntity subModule = null;
            if (moduleEntities != null) {
                for (ModuleEntity moduleEntity : moduleEntities) {
                    List<SubModuleEntity> subModuleEntities = moduleEntity.getSubModules();
                    if (subModuleEntities != null) {
                        for (SubModuleEntity subModuleEntity : subModuleEntities) {
                            if (subModuleEntity.getSubModuleId() == subModuleId) {
                                subModule = subModuleEntity;
                                // The break leaves only the inner loop, so scanning continues
                                // through later modules and the last matching sub-module found is
                                // the one used.
                                break;
                            }
                        }
                    }
                }
            }

            List<CategoryEntity> categories = (subModule == null) ? null : subModule.getCategories();
            if (categories != null) {
                for (CategoryEntity category : categories) {
                    if (category.getCategoryId() == categoryId) {
                        return category;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public int getChildCount(int section) {
        if(materials == null) {
            return 0;
        }

        return materials.size();
    }

    @Override
    public MaterialEntity findMaterial(long materialId, int[] index) {
        if(materials != null) {
            final int size = materials.size();
            for(int i = 0; i < size; i++) {
                MaterialEntity material = materials.get(i);
                if(materialId == material.getMaterialId()) {
                    if(index != null) {
                        index[0] = 0;
                        index[1] = i;
                    }
                    return material;
                }
            }
        }
        return null;
    }

    @Override
    public Object getChild(int section, int position) {
        return getMaterial(section, position);
    }

    @Override
    public Object search(@NonNull ScrollAwareMaterialAdapter.MaterialSearchCallback callback) {
        return searchMaterials(materials, callback);
    }

    @Override
    public void loadCategory(MaterialCatalog materialCatalog) {
        // The flag and the list are reset first, so a null catalog or a missing category leaves an
        // empty list and no new flag.
        hasNewMaterial = false;
        if (materials.size() > 0) {
            materials.clear();
        }
        if (materialCatalog != null) {
            CategoryEntity category = findCategory(materialCatalog);
            if (category != null) {
                List<SubCategoryEntity> subCategories = category.getAllCategoryMaterials();
                if(subCategories != null) {
                    for(SubCategoryEntity entity : subCategories) {
                        // The loop breaks only after a match that has a non-null material list; a
                        // match whose list is null is still recorded as subCategory.
                        if(entity != null && entity.getSubCategoryId() == subCategoryId) {
                            subCategory = entity;
                            if(entity.getMaterials() != null) {
                                materials.addAll(entity.getMaterials());
                                break;
                            }
                        }
                    }
                }

                // The anonymous callback keeps its answer in the result field it inherits. That
                // field starts at false after reset and turns true on the first material flagged
                // new, which also ends the search; getResult returns a Boolean, so the cast holds.
                hasNewMaterial = (Boolean) search(new ScrollAwareMaterialAdapter.MaterialSearchCallback() {
                    @Override
                    public void reset() {
                        result = false;
                    }

                    @Override
                    public boolean matches(MaterialEntity material) {
                        if(material.isMaterialCenterNew()) {
                            result = true;
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public Object getResult() {
                        return booleanResult();
                    }

                    public Boolean booleanResult() {
                        return (Boolean)result;
                    }
                });
            }
        }

    }

    @Override
    public boolean hasNewMaterials() {
        return hasNewMaterial;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    /**
     * There is no bounds check: a position outside 0 to size - 1 throws IndexOutOfBoundsException.
     */
    public MaterialEntity getMaterial(int section, int position) {
        if(materials == null) {
            return null;
        }
        return materials.get(position);
    }

    @Override
    public Object getGroup(int section) {
        return getSubCategoryName(section);
    }

    public SubCategoryEntity getSubCategory() {
        return subCategory;
    }

    /**
     * The section is ignored. Returns null until a load has found the sub-category.
     */
    public String getSubCategoryName(int section) {
        return subCategory != null ? subCategory.getName() : null;
    }
}
