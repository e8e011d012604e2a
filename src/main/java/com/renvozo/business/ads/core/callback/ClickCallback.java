package com.renvozo.business.ads.core.callback;

/**
 * 点击回调
 */
public interface ClickCallback {

    /**
     * 点击完成
     */
    void onClick();
}
