/*
 * Shared base for the Admob banner, gallery and icon generators. generate checks for destroy,
 * validates, runs initialize to inflate the wrapper and find the NativeContentAdView, stores the
 * callback and, when the ad type is native_content_ad, calls the subclass's displayView; any other
 * ad type goes to onGeneratorFailure. Subclasses use wrapperLayout, nativeAdView, callback and
 * logImpression from their bind callbacks. destroy2 tears down these views before the inherited
 * cleanup, and the isDestroyed checks throughout stop later work on them.
 */
package com.renvozo.business.ads.admob.ui;

import com.renvozo.business.ads.core.callback.ShowCallback;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.renvozo.business.ads.admob.AdmobRequest;
import com.renvozo.business.ads.admob.R;
import com.renvozo.business.ads.admob.data.AdmobAnalyticsUpload;
import com.renvozo.business.ads.admob.data.AdmobNativeAd;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.callback.GeneratorCallback;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.generator.AbsCpmGenerator;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * Admob 物料生成基础类
 *
 * @param <V> 基础View
 */
public abstract class BaseAdmobGenerator<V extends ViewContainer> extends AbsCpmGenerator<AdmobRequest, AdmobNativeAd, V> {

    /**
     * Read once when the class loads; when it is false, debug logging in the base class is
     * skipped.
     */
    private static final boolean DEBUG4 = LogUtils.isEnabled;
    /**
     * Both views are null until initialize runs. Subclasses may replace them, and destroyAdmobView
     * empties them, setting wrapperLayout back to null.
     */
    protected ViewGroup wrapperLayout;
    protected NativeContentAdView nativeAdView;

    public BaseAdmobGenerator(ConfigInfo.Config config, AdmobRequest request,
                              DspRender dspRender, AdmobNativeAd data) {
        super(config, request, dspRender, data);
    }

    /**
     * The root layout is inflated against layout only for its layout parameters and is not
     * attached to it (attachToRoot is false).
     */
    @Override
    protected void initialize() {
        super.initialize();
        if (DEBUG4) {
            LogUtils.d("BaseAdmobGenerator", "[BaseAdmobGenerator] initialize(): parent wrapperLayout");
        }

        // 设置 google 广告 view
        wrapperLayout = (ViewGroup) LayoutInflater.from(layout.getContext()).inflate(R.layout.mtb_admob_ad_root_view, layout, false);
        nativeAdView = (NativeContentAdView) wrapperLayout.findViewById(R.id.mtb_admob_view_parent);
    }

    @Override
    public void generate(GeneratorCallback callback) {
        if (DEBUG4) {
            LogUtils.d("BaseAdmobGenerator", "[generator] [admob] start.");
        }
        // A destroyed generator returns without telling the callback anything.
        if (isDestroyed()) {
            if (DEBUG4) {
                LogUtils.d("BaseAdmobGenerator", "[BaseAdmobGenerator] generator(): destroyed");
            }
            return;
        }
        // When validation fails, the callback is not stored but told of the failure.
        if (validate()) {
            initialize();
            if (DEBUG4) {
                LogUtils.d("BaseAdmobGenerator", "[BaseAdmobGenerator] generator(): initialized");
            }

            // Stored before displayView, because the subclass strategies read this field when they
            // report failure.
            this.callback = callback;
            // data.adType must not be null, since a switch on a null String throws
            // NullPointerException. Only native_content_ad is rendered.
            switch (data.adType) {
                case "native_content_ad":
                    if (DEBUG4) {
                        LogUtils.d("BaseAdmobGenerator", "[BaseAdmobGenerator] generator(): native ad");
                    }
                    if (DEBUG4) {
                        LogUtils.d("BaseAdmobGenerator", "[generator] [admob]，有缓存，开始渲染view");
                    }
                    displayView();
                    break;
                default:
                    if (DEBUG4) {
                        LogUtils.d("BaseAdmobGenerator", "[BaseAdmobGenerator] generator(): generate failure");
                    }
                    onGeneratorFailure();
                    break;
            }
        } else {
            if (DEBUG4) {
                LogUtils.d("BaseAdmobGenerator", "[BaseAdmobGenerator] generator(): invalid");
            }
            if (callback != null) {
                callback.onGeneratorFail();
            }
        }
    }

    @Override
    public void onGeneratorFailure() {
        if (DEBUG4) {
            LogUtils.d("BaseAdmobGenerator", "[BaseAdmobGenerator] onGeneratorFailure()");
        }
        if (isDestroyed()) {
            return;
        }

        if (DEBUG4) {
            LogUtils.d("BaseAdmobGenerator", "onGeneratorFail");
        }

        super.onGeneratorFailure();

        if (DEBUG4) {
            LogUtils.d("BaseAdmobGenerator", "onGeneratorFail showDefaultImg true");
        }
        // layout's context must be an Activity, otherwise this cast throws ClassCastException. The
        // report carries the request's DSP name with the fixed values true, 0 and 0.
        ShowCallback showCallback = layout.getShowCallback((Activity) layout.getContext());
        if (showCallback != null) {
            showCallback.onReport(request.getDspName(), true, 0, 0);
        }
    }

    protected void logImpression() {
        if (isDestroyed()) {
            return;
        }
        if (DEBUG4) {
            LogUtils.d("BaseAdmobGenerator", "[BaseAdmobGenerator] logImpression()");
        }
        // No upload happens when the render, or its base layout, is missing; the base layout is
        // only checked, not used.
        if (dspRender == null) {
            return;
        }
        MtbBaseLayout mtbBaseLayout = dspRender.getBaseLayout();
        AdLoadParams adLoadParams = dspRender.getLoadParams();
        if (mtbBaseLayout == null) {
            return;
        }
        if (DEBUG4) {
            LogUtils.d("BaseAdmobGenerator", "logImpression");
        }
        // The impression record combines load type, sale type, position id and UUID from the load
        // params with the request's page type and page id.
        String adLoadType = adLoadParams.getAdLoadType();
        String uploadSaleType = adLoadParams.getUploadSaleType();
        int positionId = adLoadParams.getPositionId();
        String uuId = adLoadParams.getUUId();
        AdmobAnalyticsUpload.uploadAdShow(positionId, request.getPageType(), request.getPageId(),
                uploadSaleType, adLoadType, uuId, request);
    }

    @Override
    public void destroy2() {
        if (DEBUG4) {
            LogUtils.d("BaseAdmobGenerator", "[BaseAdmobGenerator] destroy()");
        }
        // The Admob views are released first, and the inherited destroy2 runs after that.
        destroyAdmobView();
        super.destroy2();
    }

    private void destroyAdmobView() {
        if (DEBUG4) {
            LogUtils.i("BaseAdmobGenerator", "destroyAdmobView -s");
        }
        // Emptying the wrapper detaches its children, and nulling it makes later uses see no
        // wrapper.
        if (wrapperLayout != null) {
            wrapperLayout.removeAllViews();
            wrapperLayout = null;
        }

        if (nativeAdView != null) {
            // If the ad view still has a parent, that parent is emptied completely, which also
            // removes any views next to it. The ad view is then emptied and destroyed, but the
            // field keeps its reference.
            ViewParent parent = nativeAdView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeAllViews();
            }
            nativeAdView.removeAllViews();
            nativeAdView.destroy();

            if (DEBUG4) {
                LogUtils.i("BaseAdmobGenerator", "destroyAdmobView -e");
            }
        }
    }
}
