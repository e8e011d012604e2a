/*
 * A single-method listener whose onPause takes no arguments, so it carries nothing about which
 * page paused.
 */
package com.renvozo.business.ads.core.callback;

/**
 * 宿主页面暂停时的回调
 */
public interface PauseCallback {
    void onPause();
}
