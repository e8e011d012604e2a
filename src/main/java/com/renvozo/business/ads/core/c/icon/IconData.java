/*
 * Abstract icon-ad model that keeps the render bean in the inherited adData field and reports a
 * fixed style value of 100.
 */
package com.renvozo.business.ads.core.c.icon;

import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.render.base.AbsDspData;

/**
 * 图标广告返回数据 抽象类
 *
 */
public abstract class IconData extends AbsDspData {


    public IconData(DspRender adData) {
        this.adData = adData;
    }

    @Override
    public int getStyle() {
        return 100;
    }

    /**
     * IconPresenter uses FIT_START when this is true and CENTER_CROP otherwise.
     */
    public boolean isCircle() {
        return true;
    }

}
