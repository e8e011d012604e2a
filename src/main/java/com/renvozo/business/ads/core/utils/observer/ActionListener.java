/*
 * Callback contract delivering an action name with any number of typed parameters.
 */
package com.renvozo.business.ads.core.utils.observer;

/**
 * 广告事件的监听者，由 {@link ActionDispatcher} 通知。
 */
public interface ActionListener<Param> {

    void onAction(String action, Param... params);
}
