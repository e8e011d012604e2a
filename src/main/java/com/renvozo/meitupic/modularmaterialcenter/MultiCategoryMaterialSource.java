/*
 * Exposes one category of a material catalog as a two-level list: each group is a subcategory,
 * labelled by its name, and each child is one of its materials. loadCategory must run before the
 * position-based getters. It clears the cached list, locates the category by the constructor's
 * submodule and category ids, copies that category's subcategories in, and recomputes the
 * new-material flag through search. findMaterial and search walk the same list in group-then-child
 * order.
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
 * 每一个 {@link MultiCategoryMaterialSource} 都有唯一的主分类，该主分类下包含有多个子分类以及这些子分类下的多个素材
 * 主分类在内部被称为 Category
 * 子分类在内部被称为 SubCategory
 */
public class MultiCategoryMaterialSource implements MaterialDataSource<String, MaterialEntity> {

    /**
     * Fixed by the constructor; findCategory matches them against the catalog's submodule and
     * category ids.
     */
    private long subModuleId;
    private long categoryId;
    /**
     * Cached by loadCategory: true once any loaded material reports isMaterialCenterNew.
     */
    private boolean hasNewMaterial;

    /**
     * Groups in display order; holds the catalog's own SubCategoryEntity objects rather than
     * copies, and is emptied at the start of every loadCategory.
     */
    private final List<SubCategoryEntity> subCategories = new ArrayList<>();

    public MultiCategoryMaterialSource(long subModuleId, long categoryId) {
        this.subModuleId = subModuleId;
        this.categoryId = categoryId;
    }

    /**
     * Calls reset first so a reused callback starts fresh, then visits materials group by group
     * and stops at the first one matches accepts; either way the answer comes from getResult.
     */
    private <ResultType> ResultType searchList(List<SubCategoryEntity> subCategoryEntities, MaterialSearchCallback<ResultType> callback) {
        callback.reset();
        for (SubCategoryEntity subCategoryEntity : subCategoryEntities) {
            List<MaterialEntity> materialEntities = subCategoryEntity.getMaterials();
            for (MaterialEntity materialEntity : materialEntities) {
                if (callback.matches(materialEntity)) {
                    return (callback.getResult());
                }
            }
        }
        return (callback.getResult());
    }

    /**
     * Two-step lookup: find the submodule whose id equals subModuleId across all modules, then the
     * category with categoryId inside it; returns null if either is absent.
     */
    private CategoryEntity findCategory(MaterialCatalog catalog) {
        SubModuleEntity subModuleEntity = null;
        List<ModuleEntity> moduleEntities = catalog.getModuleEntities();
        for (ModuleEntity moduleEntity : moduleEntities) {
            List<SubModuleEntity> subModuleEntities = moduleEntity.getSubModules();
            for (SubModuleEntity subModuleChild : subModuleEntities) {
                if (subModuleChild.getSubModuleId() == subModuleId) { //找到
                    subModuleEntity = subModuleChild;
                    // The break ends only the current module's loop; later modules are still
                    // scanned, and a match there replaces this one.
                    break;
                }
            }
        }
        List<CategoryEntity> categoryEntities = subModuleEntity == null ? null : subModuleEntity.getCategories();
        if (categoryEntities != null) {
            for (CategoryEntity categoryEntity : categoryEntities) {
                if (categoryEntity.getCategoryId() == categoryId) {
                    return (categoryEntity);
                }
            }
        }
        return (null);
    }

    @Override public int getChildCount(int groupPosition) {
        return (subCategories.get(groupPosition).getMaterials().size());
    }

    /**
     * Linear scan in group-then-child order, where the first material with the id wins. params,
     * when given, needs at least two slots: with groups A (3 materials) and B (2), a hit on B's
     * second item writes {1, 1}.
     */
    @Override public MaterialEntity findMaterial(long materialId, int[] params) {
        int size0 = subCategories.size();
        for (int i = 0; i < size0; i++) {
            SubCategoryEntity subCategoryEntity = subCategories.get(i);
            List<MaterialEntity> subMaterials = subCategoryEntity.getMaterials();
            int size1 = subCategoryEntity.getMaterials().size();
            for (int j = 0; j < size1; j++) {
                MaterialEntity materialEntity = subMaterials.get(j);
                if (materialId == materialEntity.getMaterialId()) {
                    if (params != null) {
                        params[0] = i;
                        params[1] = j;
                    }
                    return (materialEntity);
                }
            }
        }
        return (null);
    }

    @Override public MaterialEntity getChild(int groupPosition, int childPosition) {
        return (getMaterial(groupPosition, childPosition));
    }

    @Override public <ResultType> ResultType search(@NonNull MaterialSearchCallback<ResultType> callback) {
        return (searchList(subCategories, callback));
    }

    /**
     * State is reset before either early return, so a null catalog or a missing category leaves an
     * empty source with no new materials.
     */
    @Override public void loadCategory(MaterialCatalog record) {
        hasNewMaterial = false;
        if (subCategories.size() > 0) {
            subCategories.clear();
        }
        if (record == null) {
            return;
        }

        CategoryEntity categoryEntity = findCategory(record);

        if (categoryEntity == null) {
            return;
        }

        List<SubCategoryEntity> allCategoryMaterials = categoryEntity.getAllCategoryMaterials();
        subCategories.addAll(allCategoryMaterials);
        // The callback stops at the first material flagged new, so the flag is true exactly when
        // some loaded material is new.
        hasNewMaterial = search(new MaterialSearchCallback<Boolean>() {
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
        return (hasNewMaterial);
    }

    @Override public int getGroupCount() {
        return (subCategories == null ? 0 : subCategories.size());
    }

    @Override public String getGroup(int groupPosition) {
        return (subCategories.get(groupPosition).getName());
    }

    /**
     * Both lookups are List.get calls, so positions outside the loaded lists throw
     * IndexOutOfBoundsException; getChild delegates here.
     */
    public MaterialEntity getMaterial(int groupPosition, int childPosition) {
        return (subCategories.get(groupPosition).getMaterials().get(childPosition));
    }
}
