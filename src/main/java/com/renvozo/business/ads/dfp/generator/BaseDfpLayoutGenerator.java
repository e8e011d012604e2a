/*
 * Renders a DFP native content ad into the app's ad layout and cleans it up afterwards. initialize
 * inflates a root layout that holds a NativeContentAdView, and keeps both in rootView and adView.
 * Subclasses pass these to DfpPresenterHelper, then register their child views on adView before
 * binding the ad. validate rejects a missing piece before those fields are dereferenced. Both
 * onGeneratorSuccess and onGeneratorFailure evict the cached native ad keyed by
 * request.getUnitIdForUiType(). destroy2 releases the SDK ad, the views and the request before the
 * superclass runs its own teardown.
 */
package com.renvozo.business.ads.dfp.generator;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.generator.AbsCpmGenerator;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.dfp.DfpRequest;
import com.renvozo.business.ads.dfp.R;
import com.renvozo.business.ads.dfp.data.DfpMemoryCache;
import com.renvozo.business.ads.dfp.data.bean.DfpInfoBean;

/**
 * DFP 素材（大图、banner、icon等）布局生成器基类
 *
 * @param <V> 素材视图
 */

public abstract class BaseDfpLayoutGenerator<V extends ViewContainer> extends AbsCpmGenerator<DfpRequest, DfpInfoBean, V> {
    /**
     * Copied once when the class loads, so a later change to LogUtils.isEnabled does not turn
     * logging on or off for this class.
     */
    private static final boolean debugEnabled = LogUtils.isEnabled;
    /**
     * Root inflated in initialize but not attached to the base layout; subclasses hand it to
     * DfpPresenterHelper, and destroyView empties and nulls it.
     */
    protected ViewGroup            rootView;
    /**
     * SDK container found by id inside rootView; subclasses register asset views on it and then
     * call setNativeAd.
     */
    protected NativeContentAdView adView;

    public BaseDfpLayoutGenerator(ConfigInfo.Config config, DfpRequest request, DspRender dspRender, DfpInfoBean data) {
        super(config, request, dspRender, data);
    }

    /**
     * Teardown runs in this order: destroy the SDK content ad and drop the bean, empty and drop
     * the root, detach adView by clearing its parent, clear and destroy adView, and finally
     * destroy the request. Each step is null-guarded, so a generator whose views were never
     * inflated can still be torn down.
     */
    private void destroyView() {
        if (debugEnabled) {
            LogUtils.i("BaseDfpLayoutGenerator", "destroyDfpView -s");
        }
        if (data != null && data.dfpNativeAd != null) {
            if (data.dfpNativeAd.contentAd != null) {
                data.dfpNativeAd.contentAd.destroy();
            }
            data.dfpNativeAd = null;
            data = null;
        }
        if (rootView != null) {
            rootView.removeAllViews();
            rootView = null;
        }
        if (adView != null) {
            ViewParent parent = adView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeAllViews();
            }
            adView.removeAllViews();
            adView.destroy();
            adView = null;
            if (debugEnabled) {
                LogUtils.i("BaseDfpLayoutGenerator", "destroyDfpView mAdView != null");
            }
        }
        if (request != null) {
            request.destroy();
            if (debugEnabled) {
                LogUtils.i("BaseDfpLayoutGenerator", "destroyDfpView mDfpRequest != null");
            }
        }
    }

    @Override
    protected void initialize() {
        super.initialize();
        if (debugEnabled) {
            LogUtils.d("BaseDfpLayoutGenerator", "[BaseDfpLayoutGenerator] initialize(): parent and wrapperLayout");
        }

        // The base layout is passed as the parent only for layout params; with attachToRoot false
        // the root stays out of the hierarchy until a presenter helper places it.
        rootView = (ViewGroup) LayoutInflater.from(dspRender.getBaseLayout().getContext()).inflate(R.layout.mtb_dfp_root_view_layout, dspRender.getBaseLayout(), false);
        adView = rootView.findViewById(R.id.mtb_dfp_ad_container);
    }

    @Override
    public void onGeneratorSuccess(V container) {
        super.onGeneratorSuccess(container);
        if (debugEnabled) {
            LogUtils.d("BaseDfpLayoutGenerator", "[BaseDfpLayoutGenerator] onGeneratorSuccess()");
        }
        if (debugEnabled) {
            LogUtils.d("BaseDfpLayoutGenerator", "onGeneratorSuccess, 删除缓存 unitId : " + request.getUnitIdForUiType());
        }

        // Evicting after a successful render means a later request for the same unit id cannot
        // reuse this already-shown ad from the memory cache.
        DfpMemoryCache.getInstance().removeNativeAd(request.getUnitIdForUiType());
    }

    @Override
    public void onGeneratorFailure() {
        super.onGeneratorFailure();
        if (debugEnabled) {
            LogUtils.d("BaseDfpLayoutGenerator", "[BaseDfpLayoutGenerator] onGeneratorFailure()");
        }
        if (debugEnabled) {
            LogUtils.d("BaseDfpLayoutGenerator", "onGeneratorFail, 删除缓存， mUnitId : " + request.getUnitIdForUiType());
        }

        // Same eviction as on success, so an ad that failed to render is not served again from the
        // cache.
        if (DfpMemoryCache.getInstance() != null && request != null) {
            DfpMemoryCache.getInstance().removeNativeAd(request.getUnitIdForUiType());
        }
    }

    @Override
    public void destroy2() {
        if (debugEnabled) {
            LogUtils.d("BaseDfpLayoutGenerator", "[BaseDfpLayoutGenerator] destroy()");
        }
        // This class's own ad and views are released before super.destroy2 runs.
        destroyView();
        super.destroy2();
    }

    @Override
    protected boolean validate() {
        if (debugEnabled) {
            LogUtils.d("BaseDfpLayoutGenerator", "BaseDfpLayoutGenerator [AbsCpmGenerator]" + " validate(): start");
        }
        // Every subclass's displayView reads data.dfpNativeAd.contentAd, and initialize reads
        // dspRender.getBaseLayout(). Any of these being null, or the render having no base layout,
        // therefore fails validation instead of throwing later.
        if (data == null || config == null || request == null || dspRender == null || !dspRender.hasBaseLayout() || data.dfpNativeAd == null || data.dfpNativeAd.contentAd == null) {
            if (debugEnabled) {
                LogUtils.w("BaseDfpLayoutGenerator", "BaseDfpLayoutGenerator You lost one of them when layout" + " nativeAd = " + data + ", mDspRender = " + dspRender + ", mConfig = " + config);
            }
            return false;
        }

        if (debugEnabled) {
            LogUtils.d("BaseDfpLayoutGenerator", "BaseDfpLayoutGenerator [AbsCpmGenerator]" + " validate(): true");
        }
        return true;
    }

}
