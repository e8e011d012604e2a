/*
 * Exposes a material catalog as a one-group list whose children are the materials of a single
 * subcategory. loadCategory clears the cached materials, then takes the first module, its first
 * submodule, its first category and that category's first subcategory. It copies that
 * subcategory's materials and recomputes the new-material flag through search. getGroupCount is
 * fixed at 1 and the position-based getters ignore groupPosition, so group 0 is the only
 * meaningful one.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.meitupic.modularmaterialcenter.ScrollAwareMaterialAdapter.MaterialSearchCallback;
import android.support.annotation.NonNull;

import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 每一个 {@link SingleCategoryMaterialSource} 仅对应一个子分类，该子分类的子项就是多个素材
 */
public class SingleCategoryMaterialSource implements MaterialDataSource<String, MaterialEntity> {

    /**
     * Owned list, emptied on each load; the entries are the subcategory's own material objects.
     */
    private final List<MaterialEntity> materials = new ArrayList<>();
    /**
     * Set by loadCategory from the first subcategory; supplies the group name.
     */
    private SubCategoryEntity subCategory;
    private boolean hasNew;

    /**
     * Follows the reset, matches, getResult protocol over a flat list; a null list yields whatever
     * getResult gives after reset alone.
     */
    private <ResultType> ResultType searchList(List<MaterialEntity> subCategoryEntities, MaterialSearchCallback<ResultType> callback) {
        callback.reset();
        if (subCategoryEntities != null) {
            for (MaterialEntity materialEntity : subCategoryEntities) {
                if (callback.matches(materialEntity)) {
                    return (callback.getResult());
                }
            }
        }
        return (callback.getResult());
    }

    /**
     * Each level falls back to null when missing or empty, so any gap in the module, submodule,
     * category chain makes loadCategory stop with no materials.
     */
    private CategoryEntity findCategory(MaterialCatalog record) {
        if (record == null) {
            return (null);
        }

        ModuleEntity moduleEntity = null;
        List<ModuleEntity> moduleEntities = record.getModuleEntities();
        if (moduleEntities != null && moduleEntities.size() > 0) {
            //只取第一个模块、其第一个子模块及第一个分类;
            moduleEntity = moduleEntities.get(0);
        }

        List<SubModuleEntity> subModules = moduleEntity == null ? null : moduleEntity.getSubModules();
        SubModuleEntity subModuleEntity = null;
        if (subModules != null && subModules.size() > 0) {
            subModuleEntity = subModules.get(0);
        }

        List<CategoryEntity> categoryEntities = subModuleEntity == null ? null : subModuleEntity.getCategories();
        if (categoryEntities != null && categoryEntities.size() > 0) {
            return (categoryEntities.get(0));
        }

        return (null);
    }

    @Override public int getChildCount(int groupPosition) {
        return (materials == null ? 0 : materials.size());
    }

    /**
     * params, when given, needs two slots and receives {0, i}: a match at the third material
     * writes {0, 2}.
     */
    @Override public MaterialEntity findMaterial(long materialId, int[] params) {
        int size = materials == null ? 0 : materials.size();
        for (int i = 0; i < size; i++) {
            MaterialEntity materialEntity = materials.get(i);
            if (materialId == materialEntity.getMaterialId()) {
                if (params != null) {
                    params[0] = 0;
                    params[1] = i;
                }
                return (materialEntity);
            }
        }
        return (null);
    }

    @Override public MaterialEntity getChild(int groupPosition, int childPosition) {
        return (getMaterial(groupPosition, childPosition));
    }

    @Override public <ResultType> ResultType search(@NonNull MaterialSearchCallback<ResultType> callback) {
        return (searchList(materials, callback));
    }

    /**
     * State is cleared first, so a null catalog or a missing category leaves an empty source with
     * hasNew false.
     */
    @Override public void loadCategory(MaterialCatalog catalog) {
        hasNew = false;
        if (materials.size() > 0) {
            materials.clear();
        }

        if (catalog == null) {
            return;
        }

        CategoryEntity categoryEntity = findCategory(catalog);

        if (categoryEntity == null) {
            return;
        }

        List<SubCategoryEntity> subCategories = categoryEntity.getAllCategoryMaterials();
        // Only the first subcategory is used and the rest are ignored; a null subcategory or a
        // null material list leaves materials empty.
        if (subCategories != null && subCategories.size() > 0) {
            SubCategoryEntity subCategory = subCategories.get(0); //目前只支持一个分类;
            if (subCategory != null) {
                this.subCategory = subCategory;
                if (subCategory.getMaterials() != null) {
                    materials.addAll(subCategory.getMaterials());
                }
            }
        }

        // search stops at the first new material; with an empty list it returns the reset value,
        // false.
        hasNew = search(new MaterialSearchCallback<Boolean>() {
            @Override public void reset() {
                result = false;
            }

            @Override public boolean matches(MaterialEntity entity) {
                if (entity.isMaterialCenterNew()) {
                    result = true;
                    return (true);
                }
                return (false);
            }

            @Override public Boolean getResult() {
                return (result);
            }
        });
    }

    @Override public boolean hasNewMaterials() {
        return (hasNew);
    }

    /**
     * Reports one group even when nothing is loaded, so getChildCount(0) may return 0.
     */
    @Override public int getGroupCount() {
        return (1);
    }

    /**
     * groupPosition is ignored; a childPosition out of range throws from List.get.
     */
    public MaterialEntity getMaterial(int groupPosition, int childPosition) {
        return (materials == null ? null : materials.get(childPosition));
    }

    @Override public String getGroup(int groupPosition) {
        return (getGroupName(groupPosition));
    }

    public SubCategoryEntity getSubCategory() {
        return (subCategory);
    }

    /**
     * Returns null until a subcategory has been loaded.
     */
    public String getGroupName(int groupPosition) {
        return (subCategory != null ? subCategory.getName() : null);
    }
}
