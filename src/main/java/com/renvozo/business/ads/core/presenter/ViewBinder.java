package com.renvozo.business.ads.core.presenter;

/**
 * 绑定广告视图
 */
public interface ViewBinder<V extends ViewContainer> {

    /**
     * 初始化资源
     */
    void displaySuccess();

    /**
     * 释放资源
     */
    void displayFailure();
}
