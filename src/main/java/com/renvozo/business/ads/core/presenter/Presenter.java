package com.renvozo.business.ads.core.presenter;

import android.widget.ImageView;

/**
 * 广告控制接口
 */
public interface Presenter<V extends ViewContainer> {

    /**
     * 显示布局，绑定数据
     */
    void onBind(V container);

    /**
     * 加载图片
     */
    void onLoadImage(V container, ImageView view, String url);

    /**
     * 解除数据绑定
     */
    void onRecycle(V container);

    /**
     * 释放资源
     */
    void onRelease(V container);
}
