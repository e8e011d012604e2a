package com.renvozo.business.ads.core.presenter;

import android.graphics.Bitmap;

import com.renvozo.business.ads.core.dsp.bean.DspRender;

/**
 * 广告模型
 */
public interface AdModel {

    /**
     * 广告是否准备完毕
     *
     * @return boolean
     */
    boolean isReady();

    /**
     * 是否显示广告标识
     */
    boolean hasAdLogo();

    /**
     * 返回广告标识图片
     *
     * @return 位图
     */
    Bitmap getAdLogo();

    /**
     * Size of the ad logo; the unit is set by the implementation.
     */
    int getAdLogoWidth();

    int getAdLogoHeight();

    /**
     * 广告数据结构
     */
    int getStyle();

    /**
     * 返回DspRender
     *
     * @return DspRender
     */
    DspRender getAdBean();

}
