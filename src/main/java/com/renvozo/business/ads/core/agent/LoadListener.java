/*
 * Receives a LoadTask outcome: either a parsed LoadBean or an error code with its cause.
 */
package com.renvozo.business.ads.core.agent;

import com.renvozo.business.ads.core.data.bean.LoadBean;

/**
 * 更新数据的回调
 *
 * @see LoadTask
 */
public interface LoadListener {
    void onSuccess(LoadBean response);

    void onError(int code, Exception exception);
}
