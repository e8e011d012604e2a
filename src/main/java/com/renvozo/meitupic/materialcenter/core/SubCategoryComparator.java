/*
 * Orders sub-category entities with a single shared comparator that casts both arguments to
 * SubCategoryEntity and takes its result from MaterialCenterDataManager.compareSubCategories.
 * Passing any other type throws ClassCastException.
 */
package com.renvozo.meitupic.materialcenter.core;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.Comparator;

final class SubCategoryComparator implements Comparator {
	
	private static final SubCategoryComparator instance = new SubCategoryComparator();
	
	@Override
	public int compare(Object o1, Object o2) {
		return MaterialCenterDataManager.compareSubCategories((SubCategoryEntity) o1, (SubCategoryEntity) o2);
	}

	private SubCategoryComparator() {

	}

	public static Comparator getInstance() {
		return instance;
	}

}
