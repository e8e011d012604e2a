/*
 * Abstract model for background ads that keeps the given render bean as its ad data and reports
 * the fixed style 1001.
 */
package com.renvozo.business.ads.core.presenter.background;

import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.render.base.AbsDspData;

public abstract class BackgroundBaseArgs extends AbsDspData {
    public BackgroundBaseArgs(DspRender adData) {
        this.adData = adData;
    }

    @Override
    public int getStyle() {
        return 1001;
    }

}
