/*
 * Wraps one render bean as splash ad data by storing it in the inherited adData field, and reports
 * style 1002.
 */
package com.renvozo.business.ads.core.splash;

import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.render.base.AbsDspData;

/**
 * 开屏广告数据实体类
 */
public abstract class SplashAdData extends AbsDspData {
    public SplashAdData(DspRender adDataBean) {
        this.adData = adDataBean;
    }

    @Override
    public int getStyle() {
        return 1002;
    }
}
