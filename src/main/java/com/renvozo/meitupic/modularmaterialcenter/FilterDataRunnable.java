/*
 * Packages a MaterialCatalog together with its owner as a Runnable, so the catalog can be handed
 * over later; running it passes the captured catalog unchanged to owner.onCatalogLoaded.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;

final class FilterDataRunnable implements Runnable {
    private final ActivityFilterMaterialCenter$1 owner;
    /**
     * Stored exactly as create received it, with no null check.
     */
    private final MaterialCatalog result;

    private FilterDataRunnable(ActivityFilterMaterialCenter$1 owner, MaterialCatalog result) {
        this.owner = owner;
        this.result = result;
    }

    public static Runnable create(ActivityFilterMaterialCenter$1 owner, MaterialCatalog result) {
        return new FilterDataRunnable(owner, result);
    }

    @Override public void run() {
        owner.onCatalogLoaded(result);
    }
}
