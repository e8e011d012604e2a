/*
 * Holds the editor material picker's state: load starts one background CategoryRefreshTask at a
 * time, guarded by the volatile loading flag. Only setLoading ever sets that flag back. The static
 * package accessors getCatalog, getCallback and setLoading expose the catalog, listener and flag
 * to other classes in this package. Lookups and removals lock on the Catalog object while walking
 * categories, sub-categories and materials. Listener defaults chain one callback name to another,
 * so an implementer overrides only the ones it needs.
 */
package com.renvozo.meitupic.materialcenter.core;

import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑器素材选择器的数据:按分类加载可用的素材(内置及已下载的),结果交给监听者。
 * 同一时间只进行一次加载。
 */
public class MaterialManager {

    /**
     * 加载结果与素材变化的监听者(编辑器的素材选择界面及其 presenter),按需覆盖。
     * 加载结果从后台线程回调。
     */
    public interface Listener {
        /**
         * The default forwards to onSubCategoriesLoaded, so a listener that overrides only that
         * method still receives the list.
         */
        default void onShowCategoriesLoaded(List<SubCategoryEntity> subCategories) {
            onSubCategoriesLoaded(subCategories);
        }

        default void onCategoryNewCount(Category category, int count) {
        }

        /**
         * firstLoad is passed on as onMaterialsLoaded's activated argument, and that method's
         * result is returned, which is false unless overridden.
         */
        default boolean onCategoryMaterialsLoaded(boolean firstLoad, long categoryId, List<SubCategoryEntity> subCategories) {
            return onMaterialsLoaded(firstLoad, categoryId, subCategories);
        }

        /**
         * Every category is loaded: the picker binds its lists (animating them in on the first
         * load) and takes a pending redirect.
         */
        default void onLoadFinished(boolean firstLoad) {
            // The default reports firstLoad through onVisibilityChanged.
            onVisibilityChanged(firstLoad);
        }

        default void onLoadError(int code) {
        }

        default void onSubCategoriesLoaded(List<SubCategoryEntity> subCategories) {
        }

        /**
         * Returns false unless overridden, which makes onCategoryMaterialsLoaded return false by
         * default too.
         */
        default boolean onMaterialsLoaded(boolean activated, long categoryId, List<SubCategoryEntity> subCategories) {
            return false;
        }

        default boolean updateSubCategories(boolean activated, long categoryId, List<SubCategoryEntity> subCategories) {
            return false;
        }

        default void onSubCategoriesChanged(List<SubCategoryEntity> subCategories) {
        }

        default void onSubCategoryUpdated(long materialIdOrGroupId, long subCategoryId, SubCategoryEntity entity) {
        }

        default void onSubCategoryChanged(long categoryId, long subCategoryId, SubCategoryEntity entity) {
        }

        default void onCategoryUpdated(Category category, int status) {
        }

        default void onCategoryChanged(Category category, int position) {
        }

        default void onMaterialUpdated(long subCategoryId, MaterialEntity material) {
        }

        default void onMaterialDownloadStatusChanged(long subCategoryId, MaterialEntity material) {
        }

        default void onMaterialProgress(long progress, int status, int resultCode, MaterialEntity material) {
        }

        default void onMaterialLoadChanged(long progress, int status, int resultCode, MaterialEntity material) {
        }

        default void onMaterialFailed(long progress, int status, int resultCode, MaterialEntity material) {
        }

        default void onMaterialInserted(long categoryId, int categoryIndex, int materialIndex, MaterialEntity material) {
        }

        default void onMaterialRemoved(long categoryId, int categoryIndex, int materialIndex, MaterialEntity material) {
        }

        default void onMaterialChanged(long categoryId, int categoryIndex, int materialIndex, MaterialEntity material) {
        }

        default void onMaterialSelected(MaterialEntity material) {
        }

        default boolean onNetworkLoadResult(boolean successful) {
            return false;
        }

        default boolean canLoadMore(boolean forward) {
            return false;
        }

        default void onLoadStateChanged(boolean loading) {
        }

        default void onVisibilityChanged(boolean visible) {
        }

        default void onSelectionChanged(int position) {
        }

        default void onFilterPositionChanged(int position) {
        }
    }

    /**
     * 最近一次加载成功的分类。
     */
    public static class Catalog {
        /**
         * One flat list of the categories of every module and sub-module. The same list object is
         * kept and refilled, so callers holding getCategories' result see later loads.
         */
        private final List<CategoryEntity> categories = new ArrayList<>();

        public List<CategoryEntity> getCategories() {
            return categories;
        }

        /**
         * Clears before refilling, so a reload replaces the categories instead of appending to
         * them. The order follows the modules, then their sub-modules, then each sub-module's
         * categories.
         */
        void copy(MaterialCatalog catalog) {
            categories.clear();
            for (ModuleEntity module : catalog.getModuleEntities()) {
                for (SubModuleEntity subModule : module.getSubModules()) {
                    categories.addAll(subModule.getCategories());
                }
            }
        }
    }

    /**
     * Passed to every CategoryRefreshTask that load starts.
     */
    private final Category[] categories;
    private final Listener callback;
    private final Catalog catalog = new Catalog();
    /**
     * Volatile, so a value written through setLoading from any thread is seen by load and
     * isLoading.
     */
    private volatile boolean loading;

    public MaterialManager(Category[] categories, Listener callback) {
        this.categories = categories;
        this.callback = callback;
    }

    /**
     * Package-level static accessor, because the catalog, listener and flag are private.
     */
    static Catalog getCatalog(MaterialManager manager) {
        return manager.catalog;
    }

    static Listener getCallback(MaterialManager manager) {
        return manager.callback;
    }

    /**
     * The only path that clears loading; until it is called with false, load ignores every
     * request.
     */
    static void setLoading(MaterialManager manager, boolean loading) {
        manager.loading = loading;
    }

    /**
     * 在后台加载;categoryId 小于 0 时以第一个分类为准。已在加载时不再发起。
     */
    public void load(long categoryId) {
        // A call made while a load runs is dropped, not queued, so its categoryId is lost.
        if (loading) {
            return;
        }
        loading = true;
        // The task receives this manager, the requested id and the shared categories array.
        TaskExecutor.getInstance().execute(new CategoryRefreshTask(this, categoryId, categories));
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 按 id 找素材;showOnly 时只找展示中的子分类。
     */
    public MaterialEntity findMaterial(long materialId, boolean showOnly) {
        // Holds the catalog lock while searching; when an id appears in several sub-categories,
        // the first one in catalog order wins.
        synchronized (catalog) {
            for (CategoryEntity category : catalog.getCategories()) {
                for (SubCategoryEntity subCategory : showOnly ? category.getShowCategoryMaterials()
                        : category.getAllCategoryMaterials()) {
                    for (MaterialEntity material : subCategory.getMaterials()) {
                        if (material.getMaterialId() == materialId) {
                            return material;
                        }
                    }
                }
            }
        }
        // Also null before any load has filled the catalog.
        return null;
    }

    /**
     * 素材管理删除的素材:移出展示中的子分类,并逐个告知监听者。
     */
    public void removeMaterials(List<String> materialIds) {
        // Holds the catalog lock, and the listener is called while the lock is still held.
        synchronized (catalog) {
            for (CategoryEntity category : catalog.getCategories()) {
                List<SubCategoryEntity> subCategories = category.getShowCategoryMaterials();
                for (int i = 0; i < subCategories.size(); i++) {
                    List<MaterialEntity> materials = subCategories.get(i).getMaterials();
                    // Walks backwards so that removing index j does not shift indices still to be
                    // visited; removing j=3 of 5 leaves 0 to 2 where they were.
                    for (int j = materials.size() - 1; j >= 0; j--) {
                        // Ids are compared as decimal text, so the list must hold the form
                        // String.valueOf gives, such as "5" and not "05".
                        if (materialIds.contains(String.valueOf(materials.get(j).getMaterialId()))) {
                            // Passes the category id, the sub-category's index i in the show list,
                            // and the material's former index j. Where generateShowData built the
                            // show list, it holds the same sub-category objects as the full list,
                            // so the material leaves both. A sub-category emptied this way stays
                            // in the show list.
                            callback.onMaterialRemoved(category.getCategoryId(), i, j, materials.remove(j));
                        }
                    }
                }
            }
        }
    }

    /**
     * 子分类所在的分类 id,找不到时为 0。
     */
    public long findCategoryIdBySubCategory(long subCategoryId, boolean showOnly) {
        // The 0 returned when nothing matches cannot be told apart from a real category id of 0.
        synchronized (catalog) {
            for (CategoryEntity category : catalog.getCategories()) {
                for (SubCategoryEntity subCategory : showOnly ? category.getShowCategoryMaterials()
                        : category.getAllCategoryMaterials()) {
                    if (subCategory.getSubCategoryId() == subCategoryId) {
                        return category.getCategoryId();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 一个分类下的全部素材;分类不在目录中时为 null。
     */
    public ArrayList<MaterialEntity> getMaterialsOf(Category category) {
        // Matches by category id, not by object, and copies every sub-category's materials, shown
        // or not, into a new list. A category present with no materials gives an empty list, not
        // null.
        synchronized (catalog) {
            for (CategoryEntity entity : catalog.getCategories()) {
                if (entity.getCategoryId() == category.getCategoryId()) {
                    ArrayList<MaterialEntity> materials = new ArrayList<>();
                    for (SubCategoryEntity subCategory : entity.getAllCategoryMaterials()) {
                        materials.addAll(subCategory.getMaterials());
                    }
                    return materials;
                }
            }
        }
        return null;
    }
}
