package com.renvozo.business.ads.core.utils.observer;

/**
 * 参数不限类型的事件监听者。
 */
public interface ActionObserver extends ActionListener<Object> {
}
