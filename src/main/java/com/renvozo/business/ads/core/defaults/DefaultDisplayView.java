/*
 * Fallback display view whose main image, ad logo and binder are all null; subclasses override
 * these getters.
 */
package com.renvozo.business.ads.core.defaults;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.business.ads.core.presenter.ViewBinder;
import com.renvozo.business.ads.core.render.base.AbsDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;

public class DefaultDisplayView extends AbsDisplayView {
    private static final boolean DEBUG = LogUtils.DEBUG;

    @Override
    public SparseArray<View> getViews() {
        if (DEBUG) {
            LogUtils.log("DefaultDisplayView", "[DefaultDisplayView] getRawAdjustView()");
        }
        // Key 0 holds the main image when a subclass supplies one; otherwise the array is empty,
        // as it is in this base class.
        SparseArray<View> list = new SparseArray<>();
        if (getMainImage2() != null) {
            list.put(0, getMainImage2());
        }
        return list;
    }

    @Override
    public ImageView getAdLogo() {
        return null;
    }

    @Override
    public ViewBinder getViewBinder() {
        return null;
    }

    public ImageView getMainImage2() {
        return null;
    }
}
