/*
 * Stands in as an adjust step that changes nothing: bind only logs when LogUtils.DEBUG is set,
 * calls neither onBind nor onRelease, and leaves the views untouched.
 */
package com.renvozo.business.ads.core.adjust.impl;

import com.renvozo.business.ads.core.presenter.AdModel;
import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.PresenterBinder;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 对xml布局进行补充属性的调整, 不做任何操作
 * 
 */
public class NullAdjust implements PresenterBinder {

    private static final boolean DEBUG = LogUtils.DEBUG;

    @Override
    public void bind(AdModel adModel, ViewContainer container, Presenter callback) {
        if (DEBUG) {
            LogUtils.d("NullAdjust", "[NullAdjust] adjust()");
        }

    }
}
