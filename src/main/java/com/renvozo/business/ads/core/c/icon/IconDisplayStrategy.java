/*
 * Icon-ad display strategy that adds no behavior and passes the render bean, view and DSP name
 * straight to DefaultDisplayStrategy.
 */
package com.renvozo.business.ads.core.c.icon;

import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.defaults.DefaultDisplayStrategy;

/**
 * 仅仅处理显示逻辑
 *
 */
public class IconDisplayStrategy extends DefaultDisplayStrategy<IconDisplayView> {
    public IconDisplayStrategy(DspRender dspRender, IconDisplayView displayView, String dspName) {
        super(dspRender, displayView, dspName);

    }
}
