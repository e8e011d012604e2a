package com.renvozo.business.ads.core.presenter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 广告容器封装
 */
public interface ViewContainer {

    /**
     * 返回控件集合
     *
     * @return 控件集合
     */
    SparseArray<View> getViews();

    /**
     * 返回存放广告的根视图
     *
     * @return 容器视图
     */
    ViewGroup getContainer();

    /**
     * Returns the main {@link ImageView}.
     *
     * @return the main image view.
     */
    ImageView getAdLogo();

    /**
     * Returns the {@link ViewBinder}.
     */
    ViewBinder getViewBinder();
}
