/*
 * Display strategy for background views; the constructor passes the render bean, the view and a
 * tag straight to the default display strategy.
 */
package com.renvozo.business.ads.core.presenter.background;

import com.renvozo.business.ads.core.defaults.DefaultDisplayStrategy;
import com.renvozo.business.ads.core.dsp.bean.DspRender;

public class BackgroundDisplayArgs extends DefaultDisplayStrategy<BackgroundDisplayView> {
    public BackgroundDisplayArgs(DspRender adData, BackgroundDisplayView displayView, String tag) {
        super(adData, displayView, tag);
    }
}
