/*
 * Binds an ad model's data into a view container through a presenter.
 */
package com.renvozo.business.ads.core.presenter;

/**
 * 广告填充接口
 */
public interface PresenterBinder {

    void bind(final AdModel data, final ViewContainer container, final Presenter presenter);
}
