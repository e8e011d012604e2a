/*
 * Supplies an empty setupLayout, so it adds no views of its own; every other step is inherited
 * unchanged from BaseAdGenerator2.
 */
package com.renvozo.business.ads.meitu.ui.generator;

import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.meitu.KitRequest;

public final class MinimalGenerator extends BaseAdGenerator2 {

    private static final boolean DEBUG = LogUtils.DEBUG;

    public MinimalGenerator(KitRequest meituRequest, DspRender dspRender) {
        super(meituRequest, dspRender);
    }

    @Override
    protected void setupLayout() {
    }
}
