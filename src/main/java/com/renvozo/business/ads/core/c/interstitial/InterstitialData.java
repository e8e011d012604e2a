/*
 * Abstract interstitial-ad model holding the render bean; subclasses supply the image, icon and
 * title, and isReady always returns true.
 */
package com.renvozo.business.ads.core.c.interstitial;

import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.render.base.AbsDspData;

/**
 * 插屏广告返回数据 抽象类
 *
 */
public abstract class InterstitialData extends AbsDspData {



    public InterstitialData(DspRender adData) {
        this.adData = adData;
    }


    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public abstract String getMainImageUrl();

    public abstract String getIconUrl();

    public abstract String getTitle();

    /**
     * InterstitialDisplayView selects the full-screen strategy only when this returns
     * "ui_type_interstitial_full_screen".
     */
    public String getUiType() {
        return "ui_type_interstitial";
    }
}
