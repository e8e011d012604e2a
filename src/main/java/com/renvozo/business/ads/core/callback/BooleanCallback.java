/*
 * Single-method callback reporting whether a piece of work succeeded.
 */
package com.renvozo.business.ads.core.callback;

/**
 * 逻辑代码完成回调
 */
public interface BooleanCallback {
    void onResult(boolean isOk);
}
