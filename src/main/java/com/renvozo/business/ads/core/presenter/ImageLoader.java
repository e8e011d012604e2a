package com.renvozo.business.ads.core.presenter;

import android.widget.ImageView;

/**
 * 图片加载接口
 */
public interface ImageLoader {

    /**
     * 加载网络图片
     *
     * @param container 容器
     * @param presenter 逻辑controller
     * @param view      图片控件
     * @param url       图片地址
     */
    void load(final ViewContainer container, final Presenter<ViewContainer> presenter, final ImageView view, final String url);
}
