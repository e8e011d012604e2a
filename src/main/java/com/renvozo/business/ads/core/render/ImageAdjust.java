/*
 * Contract for placing a material image into the ad view in a particular style.
 */
package com.renvozo.business.ads.core.render;

import android.widget.ImageView;

import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.ViewContainer;

/**
 * 把素材图片按某种样式放入广告视图。
 */
public interface ImageAdjust {

    void adjustImage(ViewContainer displayView, Presenter<ViewContainer> controlStrategy, ImageView imageView, String url);
}
