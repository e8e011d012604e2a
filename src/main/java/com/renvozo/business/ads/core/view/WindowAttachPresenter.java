/*
 * Each implementer takes a CountDownCallback and also reacts to window attach and detach.
 */
package com.renvozo.business.ads.core.view;

/**
 * 广告根布局子视图的生命周期，由 {@link BaseLayout} 分发。
 */
public interface WindowAttachPresenter {

    void setCountDownCallback(CountDownCallback countDownCallback);

    void resume();

    void pause();

    void stop();

    void finish();

    void onAttach();

    void onDetach();
}
