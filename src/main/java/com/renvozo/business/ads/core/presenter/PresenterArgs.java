/*
 * Bundles an ad model, its presenter callback and optionally a parent and wrapper layout, and is
 * passed as the argument to PresenterBuilder.present. The fields are set only through the
 * constructors and exposed through getters, with no setters.
 */
package com.renvozo.business.ads.core.presenter;

import android.view.ViewGroup;

import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 广告参数封装
 */
public class PresenterArgs<M extends AdModel, C extends Presenter> {

    private static final boolean DEBUG = LogUtils.isEnabled;

    private M model;
    private C callback;
    private ViewGroup parent;
    private ViewGroup wrapperLayout;

    /**
     * Leaves parent and wrapper layout null, so consumers must handle a missing layout.
     */
    public PresenterArgs(final M model, final C callback) {
        this(model, callback, null, null);
    }

    public PresenterArgs(final M model, final C callback, final ViewGroup parent, final ViewGroup wrapperLayout) {
        this.model = model;
        this.callback = callback;
        this.parent = parent;
        this.wrapperLayout = wrapperLayout;
        if (DEBUG) LogUtils.d("PresenterArgs", "[PresenterArgs] PresenterArgs() parent = " + parent + ", wrapperLayout = " + wrapperLayout);
    }

    public M getModel() {
        return model;
    }

    public C getCallback() {
        return callback;
    }

    public ViewGroup getParent() {
        return parent;
    }

    public ViewGroup getWrapperLayout() {
        return wrapperLayout;
    }
}
