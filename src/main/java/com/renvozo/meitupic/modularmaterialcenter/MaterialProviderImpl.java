/*
 * Supplies grouped materials to the grid adapter, with one group per sub-module, flattened from
 * every module of a catalog. loadCategory rebuilds the group list and scans it once to cache
 * whether any material is flagged new. Count and child queries delegate to each sub-module's own
 * shown-material methods. findMaterial and search walk the full category, subcategory and material
 * nesting.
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

/**
 * 以子模块为分组的素材数据源.
 */
public class MaterialProviderImpl implements MaterialDataSource {
    /**
     * Cleared and refilled in place on each load; group positions are indexes into this list.
     */
    private final List<SubModuleEntity> subModules = new ArrayList<>();
    private boolean hasNewMaterial;

    @Override
    public int getChildCount(int groupPosition) {
        return subModules.get(groupPosition).getShowSubModuleMaterialTotalCount();
    }

    /**
     * Gives materials a running number within each sub-module, in walk order across all its
     * categories and subcategories. When outPosition is non-null, it writes the group index and
     * that number there. Example: if the first subcategory holds 3 materials, the second
     * subcategory's first item is numbered 3. Returns the first match, or null if no material has
     * the id.
     */
    @Override
    public MaterialEntity findMaterial(long materialId, int[] outPosition) {
        final int count = subModules.size();
        for (int i = 0; i < count; i++) {
            // Reset for each sub-module, so numbering restarts at 0 within every group.
            int subPosition = -1;
            final SubModuleEntity subModule = subModules.get(i);
            final List<CategoryEntity> categories = subModule.getCategories();
            for (CategoryEntity category : categories) {
                List<SubCategoryEntity> subCategories = category.getAllCategoryMaterials();
                for (SubCategoryEntity subCategory : subCategories) {
                    List<MaterialEntity> materials = subCategory.getMaterials();
                    final int materialsCount = materials.size();
                    for (int k = 0; k < materialsCount; ++k) {
                        subPosition++;
                        final MaterialEntity materialEntity = materials.get(k);
                        final long mid = materialEntity.getMaterialId();
                        if (materialId == mid) {
                            if (null != outPosition) {
                                outPosition[0] = i;
                                outPosition[1] = subPosition;
                            }
                            return materials.get(k);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getMaterialByPosition(groupPosition, childPosition);
    }

    /**
     * Resets the callback, then visits every material in nesting order until matches returns true.
     * It returns whatever the callback's getResult gives at that point.
     */
    @Override
    public Object search(@NonNull ScrollAwareMaterialAdapter.MaterialSearchCallback cb) {
        cb.reset();
        if (subModules == null) {
            return cb.getResult();
        }
        for (SubModuleEntity subModule : subModules) {
            final List<CategoryEntity> categories = subModule.getCategories();
            for (CategoryEntity category : categories) {
                List<SubCategoryEntity> subCategories = category.getAllCategoryMaterials();
                for (SubCategoryEntity subCategory : subCategories) {
                    List<MaterialEntity> materials = subCategory.getMaterials();
                    for (MaterialEntity material : materials) {
                        boolean shouldStop = cb.matches(material);
                        if (shouldStop) {
                            return cb.getResult();
                        }
                    }
                }
            }
        }
        return cb.getResult();
    }

    /**
     * The previous groups are cleared even when catalog is null. In that case the source is left
     * empty and the cached new-material flag is not recomputed.
     */
    @Override
    public void loadCategory(MaterialCatalog catalog) {
        if (subModules.size() > 0) {
            subModules.clear();
        }
        if (catalog != null) {
            List<ModuleEntity> moduleEntities = catalog.getModuleEntities();
            for (ModuleEntity moduleEntity : moduleEntities) {
                subModules.addAll(moduleEntity.getSubModules());
            }
            // The callback stops at the first new-flagged material. result is a field of the
            // callback type that reset sets to false and matches sets to true.
            hasNewMaterial = (Boolean) search(new ScrollAwareMaterialAdapter.MaterialSearchCallback() {
                @Override
                public void reset() {
                    result = false;
                }

                @Override
                public boolean matches(MaterialEntity material) {
                    if (material.isMaterialCenterNew()) {
                        result = true;
                        return true;
                    }
                    return false;
                }

                @Override
                public Object getResult() {
                    return boxedResult();
                }

                public Boolean boxedResult() {
                    return (Boolean) result;
                }
            });
        }
    }

    @Override
    public boolean hasNewMaterials() {
        return hasNewMaterial;
    }

    @Override
    public int getGroupCount() {
        return null == subModules ? 0 : subModules.size();
    }

    /**
     * Reads the sub-module's shown list, the same list getChildCount counts.
     */
    public MaterialEntity getMaterialByPosition(int sectionPosition, int position) {
        return subModules.get(sectionPosition).getShowSubModuleMaterialEntityByPosition(position);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getModuleName(groupPosition);
    }

    public String getModuleName(int sectionPosition) {
        return subModules.get(sectionPosition).getName();
    }
}
