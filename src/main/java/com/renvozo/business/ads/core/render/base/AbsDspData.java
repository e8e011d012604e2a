/*
 * Default AdModel for DSP ad data. It reports itself ready, with no ad logo, zero logo size and
 * style 0, and leaves the DSP name and main image URL to subclasses.
 */
package com.renvozo.business.ads.core.render.base;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.R;
import com.renvozo.business.ads.core.presenter.AdModel;
import com.renvozo.business.ads.core.dsp.bean.DspRender;

public abstract class AbsDspData implements AdModel {
    protected DspRender adData;

    /**
     * Reads the label from the application resources held by AdsGlobalConfig. It picks the
     * download label only when isDownloadType is overridden to return true.
     */
    public String getButtonText() {
        Resources resources = AdsGlobalConfig.getApplication().getResources();
        int text = isDownloadType() ? R.string.mtb_btn_download_immediately : R.string.mtb_btn_details;
        return resources.getString(text);
    }

    // ============================================
    // base view ad model implement interface start
    // ============================================
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean hasAdLogo() {
        return false;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public int getAdLogoHeight() {
        return 0;
    }

    @Override
    public int getAdLogoWidth() {
        return 0;
    }

    /**
     * Style 0 matches no case in AdjustStrategyFactory, so subclasses that keep it get NullAdjust.
     */
    @Override
    public int getStyle() {
        return 0;
    }

    /**
     * 获取广告的Bean类
     */
    @Override
    public DspRender getAdBean() {
        return adData;
    }

    public abstract String getDspName();

    public abstract String getMainImageUrl();

    public boolean isDownloadType() {
        return false;
    }

    // ============================================
    // base view ad model implement interface end
    // ============================================
}
