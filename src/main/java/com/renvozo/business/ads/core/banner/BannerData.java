/*
 * Banner ad model: stores the DspRender in the inherited adData field, leaves image, icon, title
 * and content to subclasses, and always reports itself ready.
 */
package com.renvozo.business.ads.core.banner;

import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.render.base.AbsDspData;

public abstract class BannerData extends AbsDspData {

    public BannerData(DspRender adData) {
        this.adData = adData;
    }

    @Override
    public abstract String getMainImageUrl();

    public abstract String getIconUrl();

    public abstract String getTitle();

    public abstract String getContent();

    @Override
    public boolean isReady() {
        return true;
    }
}
