/*
 * Refreshes the material catalog shared through a MaterialManager while holding a lock on that
 * catalog. The data is loaded into a fresh HomeCatalog first and copied over the shared one only
 * when the load returns 0; otherwise the error code goes to onLoadError. After a successful copy,
 * it reports to the owner's callback for each configured category, in order: shown sub-categories,
 * any new-item count, then loaded materials, and calls onLoadFinished once at the end. It then may
 * schedule an extra background fetch and always clears the owner's loading flag.
 */
package com.renvozo.meitupic.materialcenter.core;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.HomeCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

class CategoryRefreshTask implements Runnable {
	
	final long categoryId;
	final Category[] categories;
	final MaterialManager owner;

	CategoryRefreshTask(MaterialManager owner, long categoryId, Category[] categories) {
		this.owner = owner;
		this.categoryId = categoryId;
		this.categories = categories;
	}

	@Override
	public void run() {
		synchronized (MaterialManager.getCatalog(owner)) {
			//是否是应用启动根据刚进来是否有缓存内容
			final boolean isInitialize = MaterialManager.getCatalog(owner).getCategories().size() <= 0;
			final HomeCatalog catalog= new HomeCatalog();

			//如果传入的默认显示category id小于0，
			//则拿配置categories中的第一个
			long tempBindCategoryId = categoryId >= 0 ? categoryId : categories[0].getCategoryId();
			int errno = MaterialCenterDataManager.fillMaterialData(catalog, 64, tempBindCategoryId);
			//获取数据成功，则使用新数据
			if (errno == 0) {
				MaterialManager.getCatalog(owner).copy(catalog);
				
				//fill local all category data
				for (Category category : categories) {
					// Categories are matched to catalog entries by id; a configured category with
					// no matching entry gets no callbacks.
					for (CategoryEntity it : MaterialManager.getCatalog(owner).getCategories()) {
						if (it.getCategoryId() == category.getCategoryId()) {
							//add show category data
							MaterialManager.getCallback(owner).onShowCategoriesLoaded(it.getShowCategoryMaterials());

							int newCount = it.getNewCount();
							if (newCount > 0) {
								MaterialManager.getCallback(owner).onCategoryNewCount(category, newCount);
							}

							//correct new flag about true child materials
							Debug.log("MaterialCenter", category.name() + "\u5206\u7c7b\u521d\u59cb\u6570\u636e\u5305\u542b" + it.getAllCategoryMaterials().size() + "\u4e2a\u5206\u7c7b");
							if (it.getAllCategoryMaterials() != null) {
								for (SubCategoryEntity sub : it.getAllCategoryMaterials()) {
									// Only on first load, a sub-category flagged new keeps the
									// flag only if one of its materials is new, e.g. a new
									// sub-category whose three materials are all old is cleared to
									// false.
									if (sub.getMaterials().size() > 0 && (isInitialize && sub.isNew())) {
										boolean hasChildNew = false;
										for (MaterialEntity material : sub.getMaterials()) {
											if (material.isNew()) {
												hasChildNew = true;
												break;
											}
										}

										if (sub.isNew() != hasChildNew) {
											sub.setNew(hasChildNew);
										}
									}
								}
							}

							Debug.log("MaterialCenter", category.name() + "\u5206\u7c7b\u5c55\u793a\u6570\u636e\u5305\u542b" + it.getShowCategoryMaterials().size() + "\u4e2a\u5206\u7c7b");
							//call more category data loaded
							MaterialManager.getCallback(owner).onCategoryMaterialsLoaded(isInitialize, category.getCategoryId(), it.getShowCategoryMaterials());
						}
					}
				}
				MaterialManager.getCallback(owner).onLoadFinished(isInitialize);
			} else {
				//获取数据失败，回调错误码
				MaterialManager.getCallback(owner).onLoadError(errno);
			}

			//It should download extra resource at first start.
			if (isInitialize && categoryId > 0) {
				SubModule sub = SubModule.getSubModule(categoryId);
				if (sub != null && sub.isNeedFetchOnlineData()) {
					MaterialCenterDataManager.runInBackground(null, 8, categoryId, null);
				}
			}

			// Cleared inside the lock for both outcomes, so the flag stays set for the whole
			// refresh.
			MaterialManager.setLoading(owner, false);
		}
	}

}
