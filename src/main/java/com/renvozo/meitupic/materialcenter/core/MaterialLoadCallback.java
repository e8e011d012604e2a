/*
 * Receives results of material loading and later material changes. CategoryRefreshTask drives the
 * load half: onShowCategoriesLoaded, onCategoryNewCount and onCategoryMaterialsLoaded for each
 * matched category, then a single onLoadFinished, or onLoadError with the nonzero code from the
 * data load.
 */
package com.renvozo.meitupic.materialcenter.core;

import android.support.annotation.NonNull;

import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.List;

public interface MaterialLoadCallback {
	
	/**
	 * 加载成功之后才调用
	 */
	void onLoadFinished(boolean firstLoad);
	/**
	 * 加载失败回调
	 */
	void onLoadError(int code);

	void onMaterialAdded(long categoryId, int position1, int position2, @NonNull MaterialEntity material);
	
	void onMaterialRemoved(long categoryId, int position1, int position2, @NonNull MaterialEntity material);
	
	void onMaterialChanged(long categoryId, MaterialEntity material);
	
	void onMaterialUpdated(long categoryId, int position1, int position2, @NonNull MaterialEntity material);
	
	/**
	 * CategoryRefreshTask calls this only when the count is above zero.
	 */
	void onCategoryNewCount(Category category, int count);


	void onShowCategoriesLoaded(List<SubCategoryEntity> newShowCategoryMaterial);

	void onSubCategoryAdded(long categoryId, long afterSubCategoryId, SubCategoryEntity subCategoryNode);

	boolean needsRefresh(boolean contains);

	/**
	 * Called once per matched category after its sub-category new flags were corrected;
	 * CategoryRefreshTask ignores the result.
	 */
	boolean onCategoryMaterialsLoaded(boolean firstLoad, long categoryId, List<SubCategoryEntity> showCategoryMaterial);
	
}
