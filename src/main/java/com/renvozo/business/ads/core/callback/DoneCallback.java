/*
 * Single-method callback signalling that work finished, with no result.
 */
package com.renvozo.business.ads.core.callback;

/**
 * 逻辑代码完成回调
 */
public interface DoneCallback {
    void onDone();
}
