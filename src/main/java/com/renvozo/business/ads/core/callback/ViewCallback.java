package com.renvozo.business.ads.core.callback;

import android.view.View;

/**
 * 视图回调
 */
public interface ViewCallback {

    /**
     * 视图初始化完成
     *
     * @param view 视图组件
     */
    void onViewReady(View view);
}
