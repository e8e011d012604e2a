/*
 * Holds a material together with its tab index and its item index within that tab; the fields are
 * set by the constructor and readable from this package.
 */
package com.renvozo.meitupic.materialcenter.core;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

public class MaterialPosition {
	
	int tabIndex;
	int itemIndex;
	
	MaterialEntity material;
	
	public MaterialPosition(int tabIndex, int itemIndex, MaterialEntity material) {
		this.tabIndex = tabIndex;
		this.itemIndex = itemIndex;
		this.material = material;
	}

}
