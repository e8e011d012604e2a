package com.renvozo.business.ads.core.render.base;

import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.ViewContainer;

/**
 * 渲染策略
 *
 * @param <V> 渲染视图泛型
 */
public abstract class AbsStrategy<V extends ViewContainer> implements Presenter<V> {
}
