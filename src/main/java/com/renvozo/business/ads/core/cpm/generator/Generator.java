package com.renvozo.business.ads.core.cpm.generator;

import com.renvozo.business.ads.core.callback.GeneratorCallback;
import com.renvozo.business.ads.core.presenter.ViewContainer;

/**
 * 自渲染接口
 *
 * @param <V> 返回的viewContainer
 */
public interface Generator<V extends ViewContainer> {
    /**
     * 生产出广告view，通过callback回调成功或者失败
     *
     * @param callback 自定义广告view构造成功与否的回调
     */
    void generate(GeneratorCallback callback);

    /**
     * 释放掉自渲染构造对象内所持有的资源
     */
    void destroy2();

    /**
     * 无回调的生产view方法
     */
    void generateNoCallback();
}
