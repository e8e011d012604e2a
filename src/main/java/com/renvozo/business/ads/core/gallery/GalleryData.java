/*
 * Gallery ad model: stores the DspRender in adData, leaves only title and content to subclasses,
 * and always reports itself ready.
 */
package com.renvozo.business.ads.core.gallery;

import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.render.base.AbsDspData;

public abstract class GalleryData extends AbsDspData {

    public GalleryData(DspRender adData) {
        this.adData = adData;
    }

    public abstract String getTitle();

    public abstract String getContent();

    @Override
    public boolean isReady() {
        return true;
    }
}
