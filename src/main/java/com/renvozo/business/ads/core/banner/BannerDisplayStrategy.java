/*
 * Display callback for banners: on success it reads the card size for the base layout's context,
 * storing index 0 as preferHeight and index 1 as miniHeight, then runs the default success path.
 */
package com.renvozo.business.ads.core.banner;

import com.renvozo.business.ads.core.defaults.DefaultDisplayStrategy;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.CardSizeUtils;

/**
 * banner处理显示广告成功回调
 */
public class BannerDisplayStrategy extends DefaultDisplayStrategy<BannerDisplayView> {
    public BannerDisplayStrategy(DspRender adBean, BannerDisplayView container, String dspName) {
        super(adBean, container, dspName);
    }

    @Override
    protected void onDisplaySuccess() {
        int[] size = CardSizeUtils.getCardSize(mtbBaseLayout.getContext());
        preferHeight = size[0];
        miniHeight = size[1];
        super.onDisplaySuccess();
    }
}
