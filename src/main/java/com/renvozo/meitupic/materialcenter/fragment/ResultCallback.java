/*
 * Adapts LazyValue's refresh callback to the selector: each refreshed result, whatever its type,
 * is passed straight to owner.onResult.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import com.renvozo.library.uxkit.util.codingUtil.LazyValue;

final class ResultCallback implements LazyValue.RefreshCallback {
    private final MaterialSelector owner;

    private ResultCallback(MaterialSelector owner) {
        this.owner = owner;
    }

    public static LazyValue.RefreshCallback create(MaterialSelector owner) {
        return new ResultCallback(owner);
    }

    @Override
    public void onRefresh(Object result) {
        owner.onResult(result);
    }
}
