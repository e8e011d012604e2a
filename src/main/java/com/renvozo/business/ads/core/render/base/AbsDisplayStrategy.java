/*
 * Base for binders that report whether an ad was rendered by a DSP or fell back to a default. The
 * base layout and the report callback are fetched lazily: a displaySuccess or displayFailure call
 * validates the render data and, if it carries a base layout, caches that layout and its
 * ShowCallback. Subclasses act in onDisplaySuccess or onDisplayFailure and report through
 * invokeCallback, which sends preferHeight and miniHeight along. When no layout is found, both
 * display calls do nothing.
 */
package com.renvozo.business.ads.core.render.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvozo.business.ads.core.callback.ShowCallback;
import com.renvozo.business.ads.core.presenter.ViewBinder;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * 渲染策略
 *
 * @param <V> 渲染视图泛型
 */
public abstract class AbsDisplayStrategy<V extends ViewContainer> implements ViewBinder<V> {
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * DSP渲染完成回调
     */
    protected ShowCallback displayCallback;

    /**
     * dsp流渲染数据，{@link DspRender}
     */
    protected DspRender adData;

    /**
     * 渲染的目标视图,{@link ViewContainer}
     */
    protected V displayView;

    protected MtbBaseLayout mtbBaseLayout;

    /**
     * Dsp的名字
     */
    protected String dspName;

    protected ViewGroup container;

    /**
     * 记录首选的高
     */
    protected int preferHeight = 0;

    /**
     * 记录最小的高
     */
    protected int miniHeight = 0;

    /**
     * The container is read from controlView once, here, so controlView must not be null. A null
     * container only makes validate return early later.
     */
    public AbsDisplayStrategy(DspRender dspRender, V controlView, String dspName) {
        this.adData = dspRender;
        this.displayView = controlView;
        this.dspName = dspName;
        this.container = controlView.getContainer();
        if (DEBUG) {
            LogUtils.d("AbsDisplayStrategy", "[AbsDisplayStrategy] AbsDisplayStrategy(): mDspName = " + dspName);
        }
    }

    protected abstract void onDisplaySuccess();

    protected abstract void onDisplayFailure();

    /**
     * Validation runs only while no layout is cached. Once found, the layout and callback are
     * reused; a missing layout is looked for again on each call.
     */
    private void ensureDspRender() {
        if (DEBUG) {
            LogUtils.d("AbsDisplayStrategy", "[AbsDisplayStrategy] ensureDspRender()");
        }
        if(mtbBaseLayout == null) {
            validate();
        }
    }

    @Override
    public void displaySuccess() {
        if (DEBUG) {
            LogUtils.d("AbsDisplayStrategy", "[AbsDisplayStrategy] displaySuccess()");
        }
        ensureDspRender();
        if (mtbBaseLayout != null) {
            if (DEBUG) {
                LogUtils.d("AbsDisplayStrategy", "[AbsDisplayStrategy] displaySuccess(): mtbBaseLayout is not null");
            }
            onDisplaySuccess();
        }
    }

    /**
     * The flag is inverted before reporting: passing true reports showDefault as false. Nothing is
     * sent when no callback was obtained, for example when initialize never ran.
     */
    protected void invokeCallback(boolean isDspRender) {
        if (this.displayCallback != null) {
            if (DEBUG) {
                LogUtils.d("AbsDisplayStrategy", "[AbsDisplayStrategy] invokeCallback(): dspName = " + dspName
                        + ", showDefault = " + (!isDspRender)
                        + ", preferHeight = " + preferHeight
                        + ", miniHeight = " + miniHeight);
            }
            this.displayCallback.onReport(dspName, !isDspRender, preferHeight, miniHeight);
        }
    }

    @Override
    public void displayFailure() {
        if (DEBUG) {
            LogUtils.d("AbsDisplayStrategy", "[AbsDisplayStrategy] displayFailure()");
        }
        ensureDspRender();
        if (mtbBaseLayout != null) {
            if (DEBUG) {
                LogUtils.d("AbsDisplayStrategy", "[AbsDisplayStrategy] displayFailure(): mtbBaseLayout is not null");
            }
            onDisplayFailure();
        }

    }

    /**
     * Returns quietly when the render data or the container is missing, or when the data has no
     * base layout, leaving mtbBaseLayout null.
     */
    protected void validate() {
        if (adData == null || container == null) {
            if (DEBUG) {
                LogUtils.d("AbsDisplayStrategy", "[AbsDisplayStrategy] validate(): return");
            }
            return;
        }
        if (adData.hasBaseLayout()) {
            initialize();
        } else {
            if (DEBUG) {
                LogUtils.d("AbsDisplayStrategy", "[AbsDisplayStrategy] validate(): return");
            }
        }
    }

    protected void initialize() {
        if (DEBUG) {
            LogUtils.d("AbsDisplayStrategy", "[AbsDisplayStrategy] initialize()");
        }
        mtbBaseLayout = adData.getBaseLayout();
        // The layout's context is cast to Activity, so a base layout made with any other context
        // throws ClassCastException here.
        displayCallback = mtbBaseLayout.getShowCallback((Activity) mtbBaseLayout.getContext());
    }
}
