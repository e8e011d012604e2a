/*
 * Wraps one call to MaterialCenterDataManager.processMaterials as a Runnable, capturing the
 * listener, position, category id and catalog at creation. The work happens only when run is
 * called, on whatever thread runs it.
 */
package com.renvozo.meitupic.materialcenter.core;

import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;

final class MaterialLoadTask implements Runnable {
	
	private final int position;
	private final long categoryId;
	private final MaterialCatalog entity;
	private final MaterialCenterDataManager.MaterialCenterListener owner;

	private MaterialLoadTask(MaterialCenterDataManager.MaterialCenterListener owner, int position, long categoryId, MaterialCatalog entity) {
		this.owner = owner;
		this.position = position;
		this.categoryId = categoryId;
		this.entity = entity;
	}

	/**
	 * The constructor is private, so callers get instances only through this factory and see them
	 * only as Runnable.
	 */
	public static Runnable create(MaterialCenterDataManager.MaterialCenterListener owner, int position, long categoryId, MaterialCatalog entity) {
		return new MaterialLoadTask(owner, position, categoryId, entity);
	}

	@Override
	public void run() {
		MaterialCenterDataManager.processMaterials(owner, position, categoryId, entity);
	}

}
