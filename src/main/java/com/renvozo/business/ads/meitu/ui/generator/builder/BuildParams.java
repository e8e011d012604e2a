/*
 * Carries everything one element builder needs to render a single ad element: the container to add
 * it to, the element's render data, the ad info, the layout, the request config, the load
 * parameters and a page callback. Instances come only from the nested Builder, and there are no
 * setters, so the values are fixed once built. The ViewBuilder subclasses read these values
 * through the getters. Any value the Builder was never given stays null, and the getters return
 * the same references that were passed in.
 */
package com.renvozo.business.ads.meitu.ui.generator.builder;

import android.view.ViewGroup;

import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.callback.PageCallback;

/**
 * view 构造需要的参数
 */
public class BuildParams {
    private ViewGroup group;
    private RenderInfoBean.ElementsBean element;
    private AdsInfoBean adsInfo;
    private MtbBaseLayout layout;
    private KitRequest adConfig;
    private AdLoadParams loadParams;
    private PageCallback callback;

    /**
     * Private so that Builder.build is the only way to get an instance, and callers cannot change
     * the fields afterwards.
     */
    private BuildParams() {
    }

    public ViewGroup getGroup() {
        return group;
    }

    public RenderInfoBean.ElementsBean getElement() {
        return element;
    }

    public AdsInfoBean getAdsInfo() {
        return adsInfo;
    }

    public MtbBaseLayout getLayout() {
        return layout;
    }

    public KitRequest getAdConfig() {
        return adConfig;
    }

    public AdLoadParams getLoadParams() {
        return loadParams;
    }

    public PageCallback getCallback() {
        return callback;
    }

    /**
     * Mutable staging area. Each setter stores its argument and returns this, so calls can be
     * chained in any order; a setter called twice keeps only the last value.
     */
    public static class Builder {
        private ViewGroup group;
        private RenderInfoBean.ElementsBean element;
        private AdsInfoBean adsInfo;
        private MtbBaseLayout layout;
        private KitRequest adConfig;
        private AdLoadParams loadParams;
        private PageCallback callback;

        public Builder setGroup(ViewGroup adContainer) {
            this.group = adContainer;
            return this;
        }

        public Builder setLoadParams(AdLoadParams loadParams) {
            this.loadParams = loadParams;
            return this;
        }

        public Builder setAdsInfo(AdsInfoBean adsInfo) {
            this.adsInfo = adsInfo;
            return this;
        }

        public Builder setElement(RenderInfoBean.ElementsBean bean) {
            this.element = bean;
            return this;
        }

        public Builder setLayout(MtbBaseLayout layout) {
            this.layout = layout;
            return this;
        }

        public Builder setCallback(PageCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setAdConfig(KitRequest adConfig) {
            this.adConfig = adConfig;
            return this;
        }

        /**
         * Copies the builder's current values into a new instance. Calling build again after more
         * setters gives a separate BuildParams, while the objects they refer to are still shared.
         */
        public BuildParams build() {
            BuildParams bP = new BuildParams();
            bP.group = group;
            bP.loadParams = loadParams;
            bP.adConfig = adConfig;
            bP.element = element;
            bP.layout = layout;
            bP.adsInfo = adsInfo;
            bP.callback = callback;
            return bP;
        }
    }
}
