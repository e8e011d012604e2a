/*
 * Gallery display callback that adds nothing to DefaultDisplayStrategy, so gallery ads use the
 * default success and failure handling unchanged.
 */
package com.renvozo.business.ads.core.gallery;

import com.renvozo.business.ads.core.defaults.DefaultDisplayStrategy;
import com.renvozo.business.ads.core.dsp.bean.DspRender;

/**
 * 画廊处理显示广告成功回调
 */
public class GalleryDisplayStrategy extends DefaultDisplayStrategy<GalleryDisplayView> {
    public GalleryDisplayStrategy(DspRender adBean, GalleryDisplayView container, String dspName) {
        super(adBean, container, dspName);
    }
}
