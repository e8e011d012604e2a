package com.renvozo.business.ads.core.presenter;

/**
 * 控制层基类
 */
public interface PresenterBuilder<M extends AdModel, C extends Presenter> {

    /**
     * 解析数据，更新UI。
     *
     * @param args 广告数据
     */
    void present(PresenterArgs<M, C> args);
}
